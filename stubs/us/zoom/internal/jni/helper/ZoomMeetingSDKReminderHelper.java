package us.zoom.internal.jni.helper;

import com.zipow.videobox.confapp.SimplifiedConsentNoticeInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting engine's reminder side (native): the options and consent notices that
 * the host's part sets, and each answer reported to it as "name accepted displaySeconds [id]".
 */
public class ZoomMeetingSDKReminderHelper {
    private static final ZoomMeetingSDKReminderHelper instance = new ZoomMeetingSDKReminderHelper();
    public final Map<Integer, SimplifiedConsentNoticeInfo> noticeInfos = new ConcurrentHashMap<>();
    public boolean dontAskAgainEnabled;
    public boolean hideFeatureDisclaimersAllowed;
    public boolean optionEnabled;
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public static ZoomMeetingSDKReminderHelper getInstance() {
        return instance;
    }

    public SimplifiedConsentNoticeInfo getSimplifiedConsentNoticeInfo(int noticeType) {
        return noticeInfos.get(noticeType);
    }

    public boolean isDontAskAgainEnabled() {
        return dontAskAgainEnabled;
    }

    public boolean canHideFeatureDisclaimers() {
        return hideFeatureDisclaimersAllowed;
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    private void report(String name, boolean accepted, long time) {
        reports.add(name + " " + accepted + " " + time);
    }

    public void reportLoginRequired(boolean accepted, long time) {
        report("loginRequired", accepted, time);
    }

    public void reportStartOrJoinMeeting(boolean accepted, long time) {
        report("startOrJoinMeeting", accepted, time);
    }

    public void reportRecordReminder(boolean accepted, long time) {
        report("recordReminder", accepted, time);
    }

    public void reportRecordDisclaimer(boolean accepted, long time) {
        report("recordDisclaimer", accepted, time);
    }

    public void reportLiveStreamDisclaimer(boolean accepted, long time) {
        report("liveStreamDisclaimer", accepted, time);
    }

    public void reportArchiveDisclaimer(boolean accepted, long time) {
        report("archiveDisclaimer", accepted, time);
    }

    public void reportWebinarAsPanelistJoin(boolean accepted, long time) {
        report("webinarAsPanelistJoin", accepted, time);
    }

    public void reportTermsOfService(boolean accepted, long time) {
        report("termsOfService", accepted, time);
    }

    public void reportSmartSummaryDisclaimer(boolean accepted, long time) {
        report("smartSummaryDisclaimer", accepted, time);
    }

    public void reportQueryDisclaimer(boolean accepted, long time) {
        report("queryDisclaimer", accepted, time);
    }

    public void reportJoinPrivateModeMeetingReminder(boolean accepted, long time) {
        report("joinPrivateModeMeetingReminder", accepted, time);
    }

    public void reportJoinMeetingConnectorAsGuestReminder(boolean accepted, long time) {
        report("joinMeetingConnectorAsGuestReminder", accepted, time);
    }

    public void reportCommonDisclaimer(boolean accepted, long time, String disclaimerId) {
        reports.add("commonDisclaimer " + accepted + " " + time + " " + disclaimerId);
    }

    public void reportCustomAICompanionDisclaimer(boolean accepted, long time) {
        report("customAICompanionDisclaimer", accepted, time);
    }
}
