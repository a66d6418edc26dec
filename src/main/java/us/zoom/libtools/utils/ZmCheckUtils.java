/*
 * Main-thread check that only logs an error: it never throws, so the caller's step runs on
 * regardless.
 */
package us.zoom.libtools.utils;

import android.os.Looper;

import us.zoom.core.helper.ZoomLog;

public class ZmCheckUtils {
    /** Logs an error when the named step runs off the main thread. */
    public static void check(String step) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ZoomLog.error("ZmCheckUtils", step + " is not on the main thread");
        }
    }
}
