package com.zipow.videobox.utils.meeting;

/** Stand-in for the meeting engine's feature switches (native): set by the host's part. */
public class MeetingFeatureUtils {
    public static boolean customizedLiveStreamDisclaimerEnabled;

    public static boolean isCustomizedLiveStreamDisclaimerEnabled() {
        return customizedLiveStreamDisclaimerEnabled;
    }
}
