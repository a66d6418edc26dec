/*
 * Static info and error calls that pass tag and message unchanged to Logcat at the same levels.
 */
package us.zoom.core.helper;

import android.util.Log;

/** The SDK's own log for its public API paths: a thin wrapper over {@link Log}. */
public class SdkLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
