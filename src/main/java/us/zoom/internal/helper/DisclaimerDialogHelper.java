/*
 * Every disclaimer path funnels into one builder method. It shows a dialog that cannot be
 * cancelled, keeps it in an ordered map until it is dismissed, and reports it to the reminder
 * helper with its type code and key. The map lets init dismiss every dialog at once and lets
 * refreshDisclaimerDialogs report each open one again. A second set of static fields keeps at most
 * one advisory banner window, tied to the context it was built in; a show in another context
 * replaces it. All of this state is static, so it outlives any single activity.
 */
package us.zoom.internal.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.zipow.videobox.confapp.CustomizeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import us.zoom.internal.ReminderHelperImpl;
import us.zoom.internal.ReminderPopupWindow;
import us.zoom.internal.impl.CommonDisclaimerInfo;
import us.zoom.internal.impl.ConfSdkHolder;
import us.zoom.libtools.utils.StringUtils;
import us.zoom.meeting.advisory.viewmodel.AdvisoryMessageCenterViewModel;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.ZoomSDK;
import us.zoom.uicommon.dialog.ZoomAlertDialog;
import us.zoom.videomeetings.R;

/**
 * Shows each disclaimer as an alert dialog, its title and message taken from the string arrays at
 * its reminder type code, and tells the reminder helper of it under that code. The advisory
 * message center is one banner. OK closes a dialog; leave closes it and leaves the meeting.
 */
public class DisclaimerDialogHelper {
    // Past the reminder types (0 to 17): dialogs that the reminder helper does not know.
    private static final int ALLOW_TALK = 18;
    private static final int VIEW_BO_ACTIVITY = 19;
    /**
     * The speaker notice is the only code whose default dialog has no leave button and whose
     * message takes an argument, the screen name.
     */
    private static final int SPEAKER_NOTICE = 20;

    /** Each open dialog with its type code and key. */
    private static final Map<ZoomAlertDialog, Pair<Integer, String>> openDialogs = new LinkedHashMap<>();
    /**
     * At most one banner window exists; advisoryContext records the context it was built for, and
     * the two are cleared together.
     */
    private static ReminderPopupWindow advisoryWindow;
    private static Context advisoryContext;
    /**
     * Kept so that refreshReminderDialogs can redraw the banner from the view model shown last.
     */
    private static AdvisoryMessageCenterViewModel advisoryViewModel;

    public static void init() {
        // Leaves no dialog or banner from earlier calls open.
        dismissDisclaimerDialogs();
        dismissAdvisoryMessageCenter();
    }

    public static void showRecordingReminder(Context context) {
        // The code indexes both string arrays and is also passed on as the reminder type; here 2
        // reads the title and the message at index 2.
        show(context, 2);
    }

    public static void showRecordingDisclaimer(Context context) {
        show(context, 3);
    }

    public static void showLiveStreamDisclaimer(Context context) {
        show(context, 4);
    }

    public static void showCustomizedLiveStreamDisclaimer(Context context, CustomizeInfo info) {
        // Customized text replaces the array entries but keeps code 4, so the reminder helper
        // still sees a live stream disclaimer; the empty key and null agree text give OK plus
        // leave.
        show(context, 4, info.getTitle(), info.getDescription(), "", null, context.getString(R.string.zm_disclaimer_leave));
    }

    public static void showArchiveDisclaimer(Context context) {
        show(context, 5);
    }

    public static void showPanelistDisclaimer(Context context) {
        show(context, 6);
    }

    public static void showTosPrivacyDialog(Context context, String title, String text) {
        show(context, 7, title, text, "", null, context.getString(R.string.zm_disclaimer_leave));
    }

    public static void showSmartSummaryDisclaimer(Context context) {
        show(context, 8);
    }

    public static void showQueryDisclaimer(Context context) {
        show(context, 9);
    }

    public static void showAttendeePromoteDisclaimer(Context context) {
        show(context, 10);
    }

    public static void showPrivateModeDisclaimer(Context context) {
        show(context, 11);
    }

    public static void showCaptionsDisclaimer(Context context) {
        show(context, 13);
    }

    public static void showConnectorDisclaimer(Context context) {
        show(context, 15);
    }

    public static void showCommonDisclaimer(Context context, CommonDisclaimerInfo info) {
        // When StringUtils.isEmpty holds for the info's leave text, the stock leave label is used
        // instead. The disclaimerId becomes the key the reminder helper gets.
        String leave = StringUtils.isEmpty(info.leaveText) ? context.getString(R.string.zm_disclaimer_leave) : info.leaveText;
        show(context, 16, info.title, info.description, info.disclaimerId, info.agreeText, leave);
    }

    public static void showCustomizedAIDisclaimer(Context context) {
        show(context, 17);
    }

    public static void showAllowTalkDisclaimer(Context context) {
        show(context, ALLOW_TALK);
    }

    public static void showViewBOActivityDisclaimer(Context context) {
        show(context, VIEW_BO_ACTIVITY);
    }

    public static void showSpeakerNotice(Context context, String screenName) {
        // screenName becomes the format argument of the notice's message.
        show(context, SPEAKER_NOTICE, screenName);
    }

    private static void show(Context context, int code, Object... args) {
        Resources res = context.getResources();
        // Code must be a valid index into both arrays, or the lookup throws. The entry always
        // passes through String.format, even with no args, so a lone percent sign in an entry
        // makes it throw.
        String message = String.format(res.getStringArray(R.array.zm_disclaimer_messages)[code], args);
        // Every default dialog except the speaker notice gets the leave button.
        String leave = code == SPEAKER_NOTICE ? null : context.getString(R.string.zm_disclaimer_leave);
        show(context, code, res.getStringArray(R.array.zm_disclaimer_titles)[code], message, "", null, leave);
    }

    /** With no leave text the dialog has only OK. */
    private static void show(Context context, int code, String title, String message, String key, String agree, String leave) {
        ZoomAlertDialog.ZoomAlertDialogBuilder builder = new ZoomAlertDialog.ZoomAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // When StringUtils.isEmpty holds for agree, the stock OK label is used. The positive
        // button gets no listener of its own.
        builder.setPositiveButton(StringUtils.isEmpty(agree) ? context.getString(R.string.zm_btn_ok) : agree, null);
        if (leave != null) {
            builder.setNegativeButton(leave, (dialog, which) -> leaveMeeting());
        }
        ZoomAlertDialog dialog = builder.create();
        // Not cancelable, so back and touches outside cannot close it; only a button can.
        dialog.setCancelable(false);
        // Every way of closing, including dismissDisclaimerDialogs, runs this and drops the entry,
        // so the map ends up holding only open dialogs.
        dialog.setOnDismissListener(d -> openDialogs.remove(dialog));
        dialog.show();
        // The code and key are kept so that refreshDisclaimerDialogs can report this same dialog
        // again.
        openDialogs.put(dialog, Pair.create(code, key));
        reminderHelper().setTitle(message, code);
        reminderHelper().showDialogReminderWithText(code, dialog, key);
    }

    /** What a disclaimer's leave or cancel button does. */
    public static void leaveMeeting() {
        // Does nothing when getInMeetingService returns null.
        InMeetingService service = ZoomSDK.getInstance().getInMeetingService();
        if (service != null) {
            service.leaveCurrentMeeting(false);
        }
    }

    private static ReminderHelperImpl reminderHelper() {
        // The cast expects the holder's reminder helper to be a ReminderHelperImpl; with any other
        // type every show throws ClassCastException.
        return (ReminderHelperImpl) ConfSdkHolder.getInstance().getReminderHelper();
    }

    public static void dismissDisclaimerDialogs() {
        // Iterates over a copy, since the dismiss listener removes entries from openDialogs.
        for (ZoomAlertDialog dialog : new ArrayList<>(openDialogs.keySet())) {
            dialog.dismiss();
        }
        // The map is empty when this returns, whenever the dismiss listeners run.
        openDialogs.clear();
    }

    /** Tells the reminder helper again of each open dialog, so the SDK user answers it anew. */
    public static void refreshDisclaimerDialogs() {
        // Walks a copy in the order the dialogs were shown, which the LinkedHashMap keeps, so the
        // helper hears about the oldest dialog first.
        for (Map.Entry<ZoomAlertDialog, Pair<Integer, String>> entry : new ArrayList<>(openDialogs.entrySet())) {
            reminderHelper().showDialogReminderWithText(entry.getValue().first, entry.getKey(), entry.getValue().second);
        }
    }

    /** Shows the open banner again with the view model's current messages. */
    public static void refreshReminderDialogs() {
        // Does nothing when no banner is up. The redraw notifies the SDK user but does not ask for
        // the detail dialog.
        if (advisoryWindow != null && advisoryWindow.isShowing()) {
            advisoryWindow.updateUI(advisoryViewModel, false, true);
        }
    }

    public static void showAdvisoryMessageCenter(Context context, AdvisoryMessageCenterViewModel viewModel) {
        // A fresh show never opens the detail dialog and always notifies.
        resumeAdvisoryMessageCenter(context, viewModel, false, true);
    }

    /** Shows the banner in this context; notify tells the SDK user of it. */
    public static void resumeAdvisoryMessageCenter(Context context, AdvisoryMessageCenterViewModel viewModel, boolean showDetailDialog, boolean notify) {
        // A window belongs to one context: the same context reuses it, and any other one dismisses
        // it and builds a new one. Contexts are compared by identity, so a recreated activity
        // counts as new.
        if (advisoryWindow == null || advisoryContext != context) {
            dismissAdvisoryMessageCenter();
            advisoryWindow = new ReminderPopupWindow(context);
            advisoryContext = context;
        }
        // Stored even when the window is reused, so a later refresh draws from this view model.
        advisoryViewModel = viewModel;
        advisoryWindow.updateUI(viewModel, showDetailDialog, notify);
    }

    /** Whether the banner and whether its detail dialog are showing. */
    public static boolean[] getAdvisoryResumeState() {
        // Gives {showing, detailShowing}. The detail dialog counts only while the banner shows, so
        // {false, true} never comes back.
        boolean showing = advisoryWindow != null && advisoryWindow.isShowing();
        return new boolean[]{showing, showing && advisoryWindow.isDetailDialogShowing()};
    }

    public static void dismissAdvisoryMessageCenter() {
        if (advisoryWindow != null) {
            // The fields are cleared even when there was no window; advisoryViewModel is kept
            // until the next show replaces it.
            advisoryWindow.dismissWindow();
        }
        advisoryWindow = null;
        advisoryContext = null;
    }
}
