package com.zipow.videobox.confapp;

/**
 * Stand-in for the meeting engine's conference context (native, not here): the account's own
 * disclaimer texts that the host's part sets.
 */
public class CmmConfContext {
    public boolean aiCompanionDisclaimerCustomized;
    public boolean aiSummaryDisclaimerCustomized;
    public boolean liveStreamDisclaimerCustomized;
    /** Indexed by 2 for cloud recording plus 1 for smart recording. */
    public final ConfAppProtos.RecordingReminderInfo[] recordingReminderInfos = new ConfAppProtos.RecordingReminderInfo[4];

    public ConfAppProtos.RecordingReminderInfo getRecordingReminderCustomizeInfo(boolean isCloud, boolean isSmart) {
        return recordingReminderInfos[(isCloud ? 2 : 0) + (isSmart ? 1 : 0)];
    }

    public boolean isAiCompanionDisclaimerCustomized() {
        return aiCompanionDisclaimerCustomized;
    }

    public boolean isAiSummaryDisclaimerCustomized() {
        return aiSummaryDisclaimerCustomized;
    }

    public boolean isLiveStreamDisclaimerCustomized() {
        return liveStreamDisclaimerCustomized;
    }
}
