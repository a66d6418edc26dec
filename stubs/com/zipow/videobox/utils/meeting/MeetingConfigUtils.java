package com.zipow.videobox.utils.meeting;

/** Stand-in for the meeting engine's meeting configuration (native): set by the host's part. */
public class MeetingConfigUtils {
    public static boolean aiCustomDisclaimerConsentRequired;

    public static boolean isAICustomDisclaimerConsentRequired() {
        return aiCustomDisclaimerConsentRequired;
    }
}
