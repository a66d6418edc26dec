/*
 * Null-tolerant string helpers; isEmpty is the same test as isEmptyOrNull, so null and "" both
 * count as empty while a blank " " does not.
 */
package us.zoom.libtools.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZoomStringUtils {
    /** The string itself, or "" for null. */
    @NonNull
    public static String safeString(@Nullable String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmptyOrNull(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(@Nullable String s) {
        return isEmptyOrNull(s);
    }
}
