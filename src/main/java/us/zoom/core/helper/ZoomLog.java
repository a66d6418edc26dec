/*
 * Static helpers that pass tag and message to Logcat at debug, info and error level; e and error
 * both log at error level.
 */
package us.zoom.core.helper;

import android.util.Log;

/** The SDK's log: a thin wrapper over {@link Log}. */
public class ZoomLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        // The message is formatted before Log.d runs, whether or not debug output is kept, and a
        // format that does not match its args throws.
        Log.d(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
