package com.zipow.videobox.utils.meeting;

/**
 * Stand-in for the meeting engine's disclaimer rules (native): whether a turn-on tip replaces a
 * disclaimer, or one is not needed; set by the host's part.
 */
public class DisclaimerTipsUtils {
    public static boolean smartRecordingTips;
    public static boolean liveStreamTips;
    public static boolean closedCaptionTips;
    public static boolean queryNotNeeded;
    public static boolean smartSummaryNotNeeded;

    public static boolean needShowSmartRecordingTurnOnTipsInsteadOfDisclaimer() {
        return smartRecordingTips;
    }

    public static boolean needShowLiveStreamTurnOnTipsInsteadOfDisclaimer() {
        return liveStreamTips;
    }

    public static boolean needShowClosedCaptionTurnOnTipsInsteadOfDisclaimer() {
        return closedCaptionTips;
    }

    public static boolean isQueryDisclaimerNotNeeded() {
        return queryNotNeeded;
    }

    public static boolean isSmartSummaryDisclaimerNotNeeded() {
        return smartSummaryNotNeeded;
    }
}
