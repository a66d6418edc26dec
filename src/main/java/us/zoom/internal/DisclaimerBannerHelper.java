/*
 * Holds the banner config in one static field that set replaces and get returns. Custom UI is
 * reported as the opposite of MeetingUiHelper's default-UI check.
 */
package us.zoom.internal;

import us.zoom.sdk.DisclaimerBannerConfig;

public class DisclaimerBannerHelper {
    /**
     * Shared by the whole process; null until it is set, and setting null goes back to it.
     */
    private static DisclaimerBannerConfig bannerConfig;

    /** The SDK user's banner look, or null for the default one. */
    public static DisclaimerBannerConfig getBannerConfig() {
        return bannerConfig;
    }

    public static void setBannerConfig(DisclaimerBannerConfig config) {
        bannerConfig = config;
    }

    /** The SDK user shows its own meeting UI. */
    public static boolean isCustomUiEnabled() {
        return !MeetingUiHelper.isDefaultUi();
    }
}
