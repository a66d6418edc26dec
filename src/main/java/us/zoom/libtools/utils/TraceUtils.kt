/*
 * Debug logging that passes a fresh Throwable so logcat prints the caller's stack.
 */
package us.zoom.libtools.utils

import android.util.Log

object TraceUtils {
    /** Logs [message] with the stack that led to it. */
    @JvmStatic
    fun trace(message: String) {
        Log.d("TraceUtils", message, Throwable())
    }
}
