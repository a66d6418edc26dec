/*
 * Reads a stored boolean on each call; a missing value counts as false, so the default UI holds.
 */
package us.zoom.internal;

import us.zoom.libtools.storage.PreferenceUtil;

public class MeetingUiHelper {
    /** The SDK's own meeting UI is used unless the SDK user has stored that it uses its own. */
    public static boolean isDefaultUi() {
        return !PreferenceUtil.readBooleanValue("sdk_use_customized_meeting_ui", false);
    }
}
