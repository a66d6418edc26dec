/*
 * Static reads from one app-private preferences file; before init, or for a key never written, the
 * caller's default comes back.
 */
package us.zoom.libtools.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored settings, in one preferences file of the app; defaults until init. */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Calling init again just swaps in the handle of the same file.
        preferences = context.getSharedPreferences("zm_sdk_settings", Context.MODE_PRIVATE);
    }

    public static boolean readBooleanValue(String key, boolean defaultValue) {
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }
}
