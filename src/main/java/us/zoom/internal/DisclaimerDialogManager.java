/*
 * Routes meeting disclaimer, reminder and notice events from several SDK event sources to
 * on-screen dialogs, all through one lazily created shared instance. Most handlers first refresh
 * the held display context from the top activity. They then either dispatch an intent to an
 * advisory message center view model tied to that activity, or fall back to a plain dialog shown
 * through DisclaimerDialogHelper. When no context can be found, a pending flag, a text or a map
 * entry is kept so that onContextAttached can replay it later. registerListeners must run before
 * events arrive. unregisterListeners removes the same listener instances and resets all pending
 * state, the held context and the view model owner.
 */
package us.zoom.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.confapp.CustomizeInfo;
import com.zipow.videobox.confapp.SimplifiedConsentNoticeInfo;
import com.zipow.videobox.confapp.meeting.datahelper.ConfMultiInstStorageManagerForJava;
import com.zipow.videobox.conference.helper.ConfRecordingHelper;
import com.zipow.videobox.conference.jni.confinst.IDefaultConfContext;
import com.zipow.videobox.conference.module.confinst.ConfInstManager;
import com.zipow.videobox.sdk.SDKCustomizeSettings;
import com.zipow.videobox.sdk.SDKDisclaimerNotifier;
import com.zipow.videobox.utils.meeting.DisclaimerTipsUtils;
import com.zipow.videobox.utils.meeting.MeetingFeatureUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import us.zoom.confapp.SDKCmmConfStatus;
import us.zoom.core.helper.SdkLog;
import us.zoom.internal.event.SDKConfUIEventHandler;
import us.zoom.internal.event.SDKCustomEventHandler;
import us.zoom.internal.event.SDKLTTTextSinkEventHandler;
import us.zoom.internal.helper.DisclaimerDialogHelper;
import us.zoom.internal.helper.MeetingRoleHelper;
import us.zoom.internal.helper.SDKActivityTracker;
import us.zoom.internal.impl.CommonDisclaimerInfo;
import us.zoom.internal.impl.SimpleInMeetingServiceListener;
import us.zoom.internal.jni.helper.ZoomMeetingSDKBridgeHelper;
import us.zoom.internal.jni.helper.ZoomMeetingSDKParticipantHelper;
import us.zoom.internal.jni.helper.ZoomMeetingSDKReminderHelper;
import us.zoom.libtools.utils.StringUtils;
import us.zoom.meeting.advisory.data.message.DisclaimerMessage;
import us.zoom.meeting.advisory.intent.AdvisoryIntent;
import us.zoom.meeting.advisory.viewmodel.AdvisoryMessageCenterViewModel;
import us.zoom.meeting.advisory.viewmodel.AdvisoryMessageCenterViewModelFactory;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.InMeetingWebinarController;
import us.zoom.sdk.ZoomSDK;

/**
 * The display context is held only through a WeakReference. viewModelOwner, by contrast, keeps a
 * strong reference to the activity it was built for until release runs.
 */
public class DisclaimerDialogManager {
    private static final String TAG = "SDKDisclaimerDialogManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile DisclaimerDialogManager instance;
    // Pending flags are set when no context was available; they are replayed in onContextAttached.
    private boolean pendingAttendeePromote;
    private boolean pendingArchiveDisclaimer;
    private boolean pendingCaptionsDisclaimer;
    private boolean pendingCustomizedAI;
    private boolean pendingJoinConnector;
    private boolean pendingLiveStreamDisclaimer;
    private boolean pendingMeetingPrivate;
    /**
     * Screen name last passed to showPendingNotice. It is replayed only while pendingNoticeFlag is
     * also true, and it is not cleared after a successful show.
     */
    private String pendingNoticeText;
    private boolean pendingNoticeFlag;
    private boolean pendingQueryDisclaimer;
    private boolean pendingRecordingDisclaimer;
    private boolean pendingRecordingReminder;
    private boolean pendingSelfAllowTalk;
    private boolean pendingSmartSummary;
    /**
     * Set by applyUserConsent and cleared once the dialog is shown. A replay needs pendingTosFlag
     * plus a non-null title and text.
     */
    private String pendingTosText;
    private boolean pendingTosFlag;
    private String pendingTosTitle;
    private boolean pendingViewBODisclaimer;
    private boolean pendingWebinarPanelist;
    /**
     * Context used to show dialogs. It is replaced by updateDisclaimerContext and
     * onContextAttached, and set to null by unregisterListeners.
     */
    private WeakReference<Context> contextRef;
    /**
     * Created by the first getAdvisoryViewModel call that receives an Activity, and reused by
     * later calls until release sets it back to null.
     */
    private ActivityViewModelOwner viewModelOwner;

    /**
     * Common disclaimers that could not be shown yet, keyed by disclaimerId. A second entry with
     * the same id replaces the first rather than adding a duplicate.
     */
    private final Map<String, CommonDisclaimerInfo> pendingDisclaimers = new HashMap<>();
    /**
     * Ids already accepted by onCommonDiclaimerReceived. Only unregisterListeners clears it, so a
     * disclaimer id is acted on at most once per registration.
     */
    private final Set<String> handledDisclaimerIds = new HashSet<>();

    /**
     * Most handlers here follow one shape: return early on a UI-mode or tips check, refresh the
     * context, then choose between the advisory message center and a direct dialog.
     */
    private SDKCustomEventHandler.ISDKCustomEventHandlerListener customEventListener = new SDKCustomEventHandler.SimpleSDKCustomEventHandlerListener() {
        @Override
        public void onRecordingReminder() {
            // Outside the default UI this event is dropped without notifying anyone.
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            SdkLog.info(DisclaimerDialogManager.TAG, "onRecordingReminder");
            // When a turn-on tip replaces the disclaimer, neither the advisory center nor the
            // dialog is used.
            if (DisclaimerTipsUtils.needShowSmartRecordingTurnOnTipsInsteadOfDisclaimer()) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onRecordingReminder: needShowSmartRecordingTurnOnTipsInsteadOfDisclaimer");
                return;
            }
            // Must run before contextRef is read, so that a finishing activity is swapped for the
            // current top activity.
            DisclaimerDialogManager.this.updateDisclaimerContext();
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                return;
            }
            Context context = DisclaimerDialogManager.this.contextRef.get();
            // Returns null when the context is not an Activity, which includes a null from a
            // cleared weak reference. That sends control to the direct dialog path.
            AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
            // Example: with an Activity context and a recording reminder that is not customized,
            // the view model is non-null and shouldShowDisclaimer is true, so the else branch
            // dispatches. If the reminder is customized, showRecordingReminder shows the direct
            // dialog instead.
            if (advisoryViewModel == null || !DisclaimerDialogManager.this.shouldShowDisclaimer(AdvisoryIntent.RecordingReminder.INSTANCE)) {
                DisclaimerDialogManager.this.showRecordingReminder();
            } else {
                advisoryViewModel.dispatch(AdvisoryIntent.RecordingReminder.INSTANCE);
                // The intent is dispatched before this check, so the message still reaches the
                // view model. Only the popup is suppressed when the user chose not to see notice
                // type 8 again.
                if (DisclaimerDialogManager.this.isNotShownAgain(8)) {
                    return;
                }
                DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
            }
        }

        @Override
        public void onRecordingDisclaimer() {
            SdkLog.info(DisclaimerDialogManager.TAG, "onRecordingDisclaimer");
            // Non-default UIs get the event forwarded to SDKDisclaimerNotifier, so the host app
            // can present its own disclaimer.
            if (!MeetingUiHelper.isDefaultUi()) {
                SDKDisclaimerNotifier.getInstance().notifyRecordingDisclaimer();
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            // If no context is available, showRecordingDisclaimer sets pendingRecordingDisclaimer
            // and onContextAttached replays it.
            DisclaimerDialogManager.this.showRecordingDisclaimer();
        }

        @Override
        public void onArchiveDisclaimer() {
            SdkLog.info(DisclaimerDialogManager.TAG, "onArchiveDisclaimer");
            // There is no UI-mode check here. Outside the default UI, updateDisclaimerContext does
            // nothing, so the existing context or the user-set disclaimerContext is used.
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showArchiveDisclaimer();
        }

        @Override
        public void onLiveStreamDisclaimer() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            SdkLog.info(DisclaimerDialogManager.TAG, "onLiveStreamDisclaimer");
            if (DisclaimerTipsUtils.needShowLiveStreamTurnOnTipsInsteadOfDisclaimer()) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onLiveStreamDisclaimer: needShowLiveStreamTurnOnTipsInsteadOfDisclaimer");
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                return;
            }
            Context context = DisclaimerDialogManager.this.contextRef.get();
            AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
            if (advisoryViewModel == null || !DisclaimerDialogManager.this.shouldShowDisclaimer(AdvisoryIntent.LiveStreamDisclaimer.INSTANCE)) {
                DisclaimerDialogManager.this.showLiveStreamDisclaimer();
            } else {
                advisoryViewModel.dispatch(AdvisoryIntent.LiveStreamDisclaimer.INSTANCE);
                if (DisclaimerDialogManager.this.isNotShownAgain(2)) {
                    return;
                }
                DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
            }
        }

        @Override
        public void onAttendeePromoteReminder() {
            // Skipped for the host and for meetings that are not webinars. Only other roles in a
            // webinar see the promote dialog.
            if (MeetingRoleHelper.isHost()) {
                return;
            }
            if (!MeetingRoleHelper.isWebinar()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showAttendeePromoteDisclaimer();
        }

        @Override
        public void onJoinWebinarAsPanelistDisclaimer() {
            // Only the host check applies here; there is no webinar or UI-mode check.
            if (MeetingRoleHelper.isHost()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showJoinWebinarPanelistDisclaimer();
        }

        @Override
        public void onQueryDisclaimer() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            SdkLog.info(DisclaimerDialogManager.TAG, "onQueryDisclaimer");
            // When the query disclaimer is not needed, nothing is shown and no pending flag is
            // set.
            if (DisclaimerTipsUtils.isQueryDisclaimerNotNeeded()) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onQueryDisclaimer: no need to show QueryDisclaimer");
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                return;
            }
            Context context = DisclaimerDialogManager.this.contextRef.get();
            AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
            // The query disclaimer goes through the AiCompanionDisclaimer intent, so its routing
            // depends on isAiCompanionDisclaimerCustomized.
            if (advisoryViewModel == null || !DisclaimerDialogManager.this.shouldShowDisclaimer(AdvisoryIntent.AiCompanionDisclaimer.INSTANCE)) {
                DisclaimerDialogManager.this.showQueryDisclaimer();
            } else {
                advisoryViewModel.dispatch(AdvisoryIntent.AiCompanionDisclaimer.INSTANCE);
                // This handler and onSmartSummaryDisclaimer both pass notice type 1, so a single
                // stored do-not-ask-again choice controls both popups.
                if (DisclaimerDialogManager.this.isNotShownAgain(1)) {
                    return;
                }
                DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
            }
        }

        @Override
        public void onSmartSummaryDisclaimer() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            SdkLog.info(DisclaimerDialogManager.TAG, "onSmartSummaryDisclaimer");
            if (DisclaimerTipsUtils.isSmartSummaryDisclaimerNotNeeded()) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onSmartSummaryDisclaimer: no need to show SmartSummaryDisclaimer");
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                return;
            }
            Context context = DisclaimerDialogManager.this.contextRef.get();
            AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
            // Uses the AiSummaryDisclaimer intent. A customized AI summary disclaimer therefore
            // goes to showSmartSummaryDisclaimer.
            if (advisoryViewModel == null || !DisclaimerDialogManager.this.shouldShowDisclaimer(AdvisoryIntent.AiSummaryDisclaimer.INSTANCE)) {
                DisclaimerDialogManager.this.showSmartSummaryDisclaimer();
            } else {
                advisoryViewModel.dispatch(AdvisoryIntent.AiSummaryDisclaimer.INSTANCE);
                if (DisclaimerDialogManager.this.isNotShownAgain(1)) {
                    return;
                }
                DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
            }
        }

        @Override
        public void onViewBOActivityDisclaimer() {
            // Like the connector and private-mode handlers, this one only shows a direct dialog or
            // sets its pending flag; it never uses the advisory center.
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showViewBODisclaimer();
        }

        @Override
        public void onCustomizedAIDisclaimer() {
            SdkLog.info(DisclaimerDialogManager.TAG, "onCustomizedAIDisclaimer");
            // Non-default UIs are handed to SDKDisclaimerNotifier, as with the recording
            // disclaimer.
            if (!MeetingUiHelper.isDefaultUi()) {
                SDKDisclaimerNotifier.getInstance().notifyCustomizedAIDisclaimer();
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            // When contextRef is null nothing is shown and pendingCustomizedAI is not set, so
            // onContextAttached will not replay this event.
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "onCustomizedAIDisclaimer , mCurrentDisclaimerContextRef is null");
            } else {
                DisclaimerDialogManager.this.showCustomizedAIDisclaimer();
            }
        }

        @Override
        public void onJoinMeetingConnectorDisclaimer() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showJoinConnectorDisclaimer();
        }

        @Override
        public void onJoinMeetingPrivateModeDisclaimer() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showJoinPrivateModeDisclaimer();
        }
    };

    /**
     * Of all these webinar callbacks, only onSelfAllowTalkNotification acts; the rest are empty.
     */
    private InMeetingWebinarController.InMeetingWebinarListener inMeetingWebinarListener = new InMeetingWebinarController.InMeetingWebinarListener() {
        @Override
        public void onDisallowPanelistStartVideoNotification() {
        }

        @Override
        public void onAllowPanelistStartVideoNotification() {
        }

        @Override
        public void onAllowAttendeeChatResult() {
        }

        @Override
        public void onDisallowAttendeeChatResult() {
        }

        @Override
        public void onPromptAttendee2PanelistResult(long userId) {
        }

        @Override
        public void onDepromptPanelist2AttendeeResult(long userId) {
        }

        @Override
        public void onAttendeeAudioStatusNotification(long userId, boolean isMuted, boolean isTalk) {
        }

        @Override
        public void onAttendeePromoteConfirmResult(boolean isConfirm, long userId) {
        }

        @Override
        public void onSelfAllowTalkNotification() {
            // Unlike onHostAskUnMute, this does not refresh the context first, so it uses whatever
            // context is currently held or falls back.
            DisclaimerDialogManager.this.showSelfAllowTalkDisclaimer();
        }

        @Override
        public void onSelfDisallowTalkNotification() {
        }

        @Override
        public void onAllowWebinarReactionStatusChanged(boolean allow) {
        }

        @Override
        public void onAllowAttendeeViewTheParticipantCountStatusChanged(boolean allow) {
        }

        @Override
        public void onAllowAttendeeRaiseHandStatusChanged(boolean allow) {
        }
    };

    private InMeetingServiceListener inMeetingServiceListener = new SimpleInMeetingServiceListener() {
        @Override
        public void onHostAskUnMute(long userId) {
            // Only acts for webinar meetings; in a normal meeting the host's unmute request shows
            // no disclaimer.
            if (!ZoomSDK.getInstance().getInMeetingService().isWebinarMeeting()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            DisclaimerDialogManager.this.showSelfAllowTalkDisclaimer();
        }
    };

    private SDKConfUIEventHandler.ISDKConfUIListener confUiListener = new SDKConfUIEventHandler.SimpleSDKConfUIListener() {
        @Override
        public void onCommonDiclaimerReceived(ConfAppProtos.CommonDisclaimerReceivedProto cds) {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            ConfAppProtos.CmmDisclaimerInfo cmmDisclaimer = cds.getCmmDisclaimer();
            // A proto without disclaimer info is only logged. Because the id is never recorded, a
            // later valid proto is still handled.
            if (cmmDisclaimer == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "can not get disclaimer info from proto");
            } else if (DisclaimerDialogManager.this.handledDisclaimerIds.contains(cmmDisclaimer.getDisclaimerId())) {
                SdkLog.error(DisclaimerDialogManager.TAG, "has handle the disclaimer for: " + cmmDisclaimer.getDisclaimerId());
            } else {
                // The id is recorded before showing, so a repeat is ignored even when the first
                // copy was only queued in pendingDisclaimers.
                DisclaimerDialogManager.this.handledDisclaimerIds.add(cmmDisclaimer.getDisclaimerId());
                // Custom disclaimers and simplify notice type 0 use the non-blocking common
                // dialog. Every other notice type goes to the advisory center below.
                if (cmmDisclaimer.getIsCustomDisclaiemr() || cmmDisclaimer.getSimplifyNoticeType() == 0) {
                    CommonDisclaimerInfo disclaimer = new CommonDisclaimerInfo();
                    disclaimer.isBlocking = false;
                    disclaimer.userData = null;
                    disclaimer.disclaimerId = cmmDisclaimer.getDisclaimerId();
                    disclaimer.title = cmmDisclaimer.getTitle();
                    disclaimer.agreeText = cmmDisclaimer.getAgreeText();
                    disclaimer.leaveText = cmmDisclaimer.getLeaveText();
                    disclaimer.description = cmmDisclaimer.getDescription();
                    DisclaimerDialogManager.this.showOrQueueDisclaimer(disclaimer);
                    return;
                }
                // The advisory path needs contextRef. If it is null the event is not queued, and
                // because the id was already recorded it will not be retried.
                if (DisclaimerDialogManager.this.contextRef == null) {
                    SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                    return;
                }
                Context context = DisclaimerDialogManager.this.contextRef.get();
                AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
                // With a non-Activity context the view model is null, and the disclaimer is
                // neither shown nor queued.
                if (advisoryViewModel != null) {
                    advisoryViewModel.dispatch(new AdvisoryIntent.CommonDisclaimer(new DisclaimerMessage.DisclaimerInfoMessage(cmmDisclaimer)));
                    // The proto's simplify notice type is narrowed to int and used as the notice
                    // type for the do-not-ask-again lookup.
                    if (DisclaimerDialogManager.this.isNotShownAgain((int) cmmDisclaimer.getSimplifyNoticeType())) {
                        return;
                    }
                    DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
                }
            }
        }

        @Override
        public void onUserConfirmTosPrivacy(String title, String text) {
            DisclaimerDialogManager.this.updateDisclaimerContext();
            // Stores the title and text, then shows or queues the terms and privacy dialog.
            DisclaimerDialogManager.this.applyUserConsent(title, text);
        }

        @Override
        public boolean onUserStatusChanged(int status, long userId, int nAttendeeAction) {
            if (status == 49) {
                // Status 49 may show a speaker notice for this user, subject to the checks in
                // showSpeakerDisclaimer.
                DisclaimerDialogManager.this.showSpeakerDisclaimer(userId);
                return true;
            } else if (status == 1 || status == 53) {
                // Statuses 1 and 53 redraw the open disclaimer and reminder dialogs instead of
                // opening new ones.
                DisclaimerDialogManager.this.refreshDisclaimerState();
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onConfStatusChanged2(int status, long param) {
            // Status 45 closes the disclaimer dialogs only when param equals 1. Either way the
            // method returns true.
            if (status == 45 && param == 1) {
                DisclaimerDialogHelper.dismissDisclaimerDialogs();
                return true;
            }
            return true;
        }
    };

    private SDKLTTTextSinkEventHandler.ISDKLTTTextSinkEventListener lttTextSinkListener = new SDKLTTTextSinkEventHandler.SimpleSDKLTTTextSinkEventListener() {
        @Override
        public void onCaptionsEnabledDisclaimerShow() {
            if (!MeetingUiHelper.isDefaultUi()) {
                return;
            }
            SdkLog.info(DisclaimerDialogManager.TAG, "onCaptionsEnabledDisclaimerShow");
            if (DisclaimerTipsUtils.needShowClosedCaptionTurnOnTipsInsteadOfDisclaimer()) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onCaptionsEnabledDisclaimerShow: needShowClosedCaptionTurnOnTipsInsteadOfDisclaimer");
                return;
            }
            DisclaimerDialogManager.this.updateDisclaimerContext();
            if (DisclaimerDialogManager.this.contextRef == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "mCurrentDisclaimerContextRef is null");
                return;
            }
            Context context = DisclaimerDialogManager.this.contextRef.get();
            AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(context);
            // There is no direct-dialog fallback here. The legal-notice confirmation is recorded
            // in shared storage before the captions intent is dispatched, and only on this
            // advisory path.
            if (advisoryViewModel != null && DisclaimerDialogManager.this.shouldShowDisclaimer(AdvisoryIntent.CaptionsDisclaimer.INSTANCE)) {
                ConfMultiInstStorageManagerForJava.getSharedStorage().setTranscriptionLegelNoticeConfirmed(true);
                advisoryViewModel.dispatch(AdvisoryIntent.CaptionsDisclaimer.INSTANCE);
                // Notice type 16 is checked only after the dispatch and the storage write, so both
                // still happen when the popup is suppressed.
                if (DisclaimerDialogManager.this.isNotShownAgain(16)) {
                    return;
                }
                DisclaimerDialogHelper.showAdvisoryMessageCenter(context, advisoryViewModel);
            }
        }
    };

    /**
     * Supplies a ViewModelStore for the advisory view model and, through application-wide
     * lifecycle callbacks, carries the message center across a destroy and recreate of the same
     * activity class.
     */
    public class ActivityViewModelOwner implements ViewModelStoreOwner, Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private ViewModelStore viewModelStore;
        /**
         * Index 0 is whether the popup window needs resuming and index 1 whether the detail dialog
         * does, as captured from DisclaimerDialogHelper when the tracked activity class is
         * destroyed.
         */
        private boolean[] resumeFlags = {false, false};

        public ActivityViewModelOwner(Activity activity) {
            this.activity = activity;
            // Registers on the application, so callbacks arrive for every activity. release must
            // unregister, or this owner and its activity stay reachable.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        /**
         * Drops the store, unregisters the callbacks and clears the manager's field, so the next
         * getAdvisoryViewModel builds a fresh owner with an empty store.
         */
        public void release() {
            this.viewModelStore = null;
            if (this.activity != null) {
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            DisclaimerDialogManager.this.viewModelOwner = null;
        }

        @Override
        public ViewModelStore getViewModelStore() {
            if (this.activity == null) {
                SdkLog.error(DisclaimerDialogManager.TAG, "Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
            }
            // Created on first request and then reused, so ViewModelProvider returns the same view
            // model instance across calls until release.
            if (this.viewModelStore == null) {
                this.viewModelStore = new ViewModelStore();
                return this.viewModelStore;
            }
            return this.viewModelStore;
        }

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // Matched by class rather than by instance, so a recreated activity of the same class,
            // such as one rebuilt after a configuration change, picks up the saved state.
            if (activity.getClass().equals(this.activity.getClass())) {
                SdkLog.info(DisclaimerDialogManager.TAG, "onActivityCreated, activity = " + activity);
                // Posted to the decor view's root so the resume runs later on the main thread,
                // after the new activity's window is set up, rather than inside onCreate.
                activity.getWindow().getDecorView().getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        AdvisoryMessageCenterViewModel advisoryViewModel = DisclaimerDialogManager.this.getAdvisoryViewModel(activity);
                        // Resumes only if the destroyed activity had a popup open. Both flags are
                        // then reset, so the resume happens once per destroy.
                        if (advisoryViewModel != null && ActivityViewModelOwner.this.resumeFlags[0]) {
                            DisclaimerDialogHelper.resumeAdvisoryMessageCenter(activity, advisoryViewModel, ActivityViewModelOwner.this.resumeFlags[1], false);
                            ActivityViewModelOwner.this.resumeFlags[0] = false;
                            ActivityViewModelOwner.this.resumeFlags[1] = false;
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.getClass().equals(this.activity.getClass())) {
                // State is captured before dismissing, because dismissing closes the popup and
                // dialog whose state is being recorded.
                this.resumeFlags = DisclaimerDialogHelper.getAdvisoryResumeState();
                DisclaimerDialogHelper.dismissAdvisoryMessageCenter();
                SdkLog.info(DisclaimerDialogManager.TAG, "onActivityDestroyed, activity = " + activity + ", needResumePopWindow = " + this.resumeFlags[0] + ", needResumeDetailDialog = " + this.resumeFlags[1]);
            }
        }
    }

    private DisclaimerDialogManager() {
    }

    /**
     * Double-checked locking: the unsynchronized read is fast once the instance exists, and the
     * second check inside the lock stops two threads from each creating one.
     */
    public static DisclaimerDialogManager getInstance() {
        if (instance == null) {
            synchronized (DisclaimerDialogManager.class) {
                if (instance == null) {
                    instance = new DisclaimerDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the customized live stream disclaimer when that feature is enabled, otherwise the
     * default one. It returns null when there is no conference context or when the title or
     * description is empty, which makes showLiveStreamDisclaimer use the plain dialog.
     */
    private CustomizeInfo getLiveStreamCustomizeInfo() {
        IDefaultConfContext confContext = ConfInstManager.getInstance().getDefaultConfContext();
        if (confContext == null) {
            return null;
        }
        CustomizeInfo customizedLiveStreamDisclaimer = MeetingFeatureUtils.isCustomizedLiveStreamDisclaimerEnabled() ? confContext.getCustomizedLiveStreamDisclaimer() : confContext.getLiveStreamDisclaimer();
        if (customizedLiveStreamDisclaimer == null || StringUtils.isEmpty(customizedLiveStreamDisclaimer.getTitle()) || StringUtils.isEmpty(customizedLiveStreamDisclaimer.getDescription())) {
            return null;
        }
        return customizedLiveStreamDisclaimer;
    }

    /**
     * Public entry point that shows the captions disclaimer or marks it pending. onContextAttached
     * also calls it to replay.
     */
    public void showPendingCaptionsDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showCaptionsDisclaimer(currentContext);
            this.pendingCaptionsDisclaimer = false;
            return;
        }
        this.pendingCaptionsDisclaimer = true;
    }

    /**
     * Only closes the open disclaimer dialogs. The pending flags, texts and pendingDisclaimers map
     * are left as they are.
     */
    public void resetPendingDisclaimers() {
        DisclaimerDialogHelper.dismissDisclaimerDialogs();
    }

    /**
     * Values are copied into a list first because showOrQueueDisclaimer removes entries from
     * pendingDisclaimers. Removing during iteration over keySet would throw
     * ConcurrentModificationException.
     */
    private void flushPendingDisclaimers() {
        ArrayList<CommonDisclaimerInfo> arrayList = new ArrayList<>();
        for (String key : this.pendingDisclaimers.keySet()) {
            CommonDisclaimerInfo disclaimer = this.pendingDisclaimers.get(key);
            if (disclaimer != null) {
                arrayList.add(disclaimer);
            }
        }
        for (CommonDisclaimerInfo disclaimer : arrayList) {
            showOrQueueDisclaimer(disclaimer);
        }
    }

    /**
     * Keeps a live, unfinished held activity; otherwise it switches to the tracked top activity.
     * Example: if the held activity is finishing and the top activity is B, contextRef becomes B.
     * If the held context is an application context, it is also replaced by B. With no top
     * activity, contextRef is left as it was.
     */
    private void updateDisclaimerContext() {
        if (!MeetingUiHelper.isDefaultUi()) {
            return;
        }
        Activity topActivity = SDKActivityTracker.getInstance().getTopActivity();
        if (topActivity != null) {
            if (this.contextRef != null && this.contextRef.get() != null) {
                Context context = this.contextRef.get();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        this.contextRef = new WeakReference<>(topActivity);
                        return;
                    }
                    return;
                }
                this.contextRef = new WeakReference<>(topActivity);
                return;
            }
            this.contextRef = new WeakReference<>(topActivity);
            return;
        }
        SdkLog.error(TAG, "initDisclaimerDialogContext fail for null activity");
    }

    /**
     * Same show-or-pend pattern as the other show methods: show with any available context and
     * clear the flag, or set the flag so onContextAttached retries.
     */
    private void showCustomizedAIDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showCustomizedAIDisclaimer(currentContext);
            this.pendingCustomizedAI = false;
            return;
        }
        this.pendingCustomizedAI = true;
    }

    private void showSelfAllowTalkDisclaimer() {
        // getCurrentContext may return the user-set disclaimerContext, so a dialog can still show
        // when contextRef is empty.
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showAllowTalkDisclaimer(currentContext);
            this.pendingSelfAllowTalk = false;
            return;
        }
        this.pendingSelfAllowTalk = true;
    }

    private void showViewBODisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showViewBOActivityDisclaimer(currentContext);
            this.pendingViewBODisclaimer = false;
            return;
        }
        this.pendingViewBODisclaimer = true;
    }

    private void showJoinConnectorDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showConnectorDisclaimer(currentContext);
            this.pendingJoinConnector = false;
        } else {
            this.pendingJoinConnector = true;
        }
    }

    private void showJoinPrivateModeDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showPrivateModeDisclaimer(currentContext);
            this.pendingMeetingPrivate = false;
        } else {
            this.pendingMeetingPrivate = true;
        }
    }

    private void showJoinWebinarPanelistDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showPanelistDisclaimer(currentContext);
            this.pendingWebinarPanelist = false;
            return;
        }
        this.pendingWebinarPanelist = true;
    }

    private void showQueryDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showQueryDisclaimer(currentContext);
            this.pendingQueryDisclaimer = false;
            return;
        }
        this.pendingQueryDisclaimer = true;
    }

    private void showArchiveDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showArchiveDisclaimer(currentContext);
            this.pendingArchiveDisclaimer = false;
            return;
        }
        this.pendingArchiveDisclaimer = true;
    }

    /**
     * The role and webinar checks were already made by the caller. A replay from onContextAttached
     * does not repeat them.
     */
    private void showAttendeePromoteDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showAttendeePromoteDisclaimer(currentContext);
            this.pendingAttendeePromote = false;
            return;
        }
        this.pendingAttendeePromote = true;
    }

    /**
     * The customized or default disclaimer info is looked up only once a context exists, so a
     * replay uses the conference state current at that moment.
     */
    private void showLiveStreamDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            CustomizeInfo liveStreamCustomizeInfo = getLiveStreamCustomizeInfo();
            if (liveStreamCustomizeInfo == null) {
                DisclaimerDialogHelper.showLiveStreamDisclaimer(currentContext);
            } else {
                DisclaimerDialogHelper.showCustomizedLiveStreamDisclaimer(currentContext, liveStreamCustomizeInfo);
            }
            this.pendingLiveStreamDisclaimer = false;
            return;
        }
        this.pendingLiveStreamDisclaimer = true;
    }

    private void showRecordingDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showRecordingDisclaimer(currentContext);
            this.pendingRecordingDisclaimer = false;
            return;
        }
        this.pendingRecordingDisclaimer = true;
    }

    private void showRecordingReminder() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showRecordingReminder(currentContext);
            this.pendingRecordingReminder = false;
            return;
        }
        this.pendingRecordingReminder = true;
    }

    private void showSmartSummaryDisclaimer() {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showSmartSummaryDisclaimer(currentContext);
            this.pendingSmartSummary = false;
            return;
        }
        this.pendingSmartSummary = true;
    }

    /**
     * Redraws the disclaimer dialogs and then the reminder dialogs; no pending state is changed.
     */
    private void refreshDisclaimerState() {
        DisclaimerDialogHelper.refreshDisclaimerDialogs();
        DisclaimerDialogHelper.refreshReminderDialogs();
    }

    /**
     * DisclaimerDialogHelper.init runs first, before any listener can fire. If the in-meeting
     * service is null, only the webinar and in-meeting listeners are skipped; the custom,
     * conference UI and caption listeners are still added.
     */
    public void registerListeners() {
        DisclaimerDialogHelper.init();
        SDKCustomEventHandler.getInstance().addListener(this.customEventListener);
        if (ZoomSDK.getInstance().getInMeetingService() != null) {
            ZoomSDK.getInstance().getInMeetingService().getInMeetingWebinarController().addListener(this.inMeetingWebinarListener);
            ZoomSDK.getInstance().getInMeetingService().addListener(this.inMeetingServiceListener);
        } else {
            SdkLog.error(TAG, "onCreateConfApp getInMeetingService null");
        }
        SDKConfUIEventHandler.getInstance().addListener(this.confUiListener);
        SDKLTTTextSinkEventHandler.getInstance().addListener(this.lttTextSinkListener);
    }

    /**
     * Removes the same listener instances that registerListeners added, then resets all state so a
     * later meeting starts without stale pending dialogs or seen ids.
     */
    public void unregisterListeners() {
        try {
            SDKCustomEventHandler.getInstance().removeListener(this.customEventListener);
            if (ZoomSDK.getInstance().getInMeetingService() != null) {
                ZoomSDK.getInstance().getInMeetingService().getInMeetingWebinarController().removeListener(this.inMeetingWebinarListener);
                ZoomSDK.getInstance().getInMeetingService().removeListener(this.inMeetingServiceListener);
            }
            SDKConfUIEventHandler.getInstance().removeListener(this.confUiListener);
            SDKLTTTextSinkEventHandler.getInstance().removeListener(this.lttTextSinkListener);
        } catch (Exception unused) {
        }
        this.contextRef = null;
        this.pendingRecordingReminder = false;
        this.pendingRecordingDisclaimer = false;
        this.pendingArchiveDisclaimer = false;
        this.pendingLiveStreamDisclaimer = false;
        this.pendingAttendeePromote = false;
        this.pendingWebinarPanelist = false;
        this.pendingSelfAllowTalk = false;
        this.pendingSmartSummary = false;
        this.pendingCustomizedAI = false;
        this.pendingQueryDisclaimer = false;
        this.pendingNoticeFlag = false;
        this.pendingNoticeText = null;
        this.pendingCaptionsDisclaimer = false;
        this.pendingTosFlag = false;
        this.pendingTosTitle = null;
        this.pendingTosText = null;
        this.pendingMeetingPrivate = false;
        this.pendingJoinConnector = false;
        this.pendingViewBODisclaimer = false;
        // release also sets viewModelOwner to null through the outer reference.
        if (this.viewModelOwner != null) {
            this.viewModelOwner.release();
        }
        // Clearing handledDisclaimerIds lets disclaimer ids seen in a previous registration be
        // shown again.
        this.pendingDisclaimers.clear();
        this.handledDisclaimerIds.clear();
    }

    /**
     * Adopts the given context, then replays every pending item in a fixed order, ending with the
     * queued common disclaimers. Each show method clears its own flag once shown.
     */
    public void onContextAttached(Context context) {
        // The reference is replaced only when none is held, the held one was cleared, or a
        // different context is passed. Re-attaching the same context keeps the existing reference.
        if (this.contextRef == null || this.contextRef.get() == null || this.contextRef.get() != context) {
            // A wrapper that is not an Activity is unwrapped to its base context. An Activity is
            // kept as is, since it is itself a ContextWrapper.
            if (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            this.contextRef = new WeakReference<>(context);
        }
        if (this.pendingRecordingReminder) {
            showRecordingReminder();
        }
        if (this.pendingRecordingDisclaimer) {
            showRecordingDisclaimer();
        }
        if (this.pendingArchiveDisclaimer) {
            showArchiveDisclaimer();
        }
        if (this.pendingLiveStreamDisclaimer) {
            showLiveStreamDisclaimer();
        }
        if (this.pendingAttendeePromote) {
            showAttendeePromoteDisclaimer();
        }
        if (this.pendingWebinarPanelist) {
            showJoinWebinarPanelistDisclaimer();
        }
        if (this.pendingSelfAllowTalk) {
            showSelfAllowTalkDisclaimer();
        }
        if (this.pendingViewBODisclaimer) {
            showViewBODisclaimer();
        }
        if (this.pendingSmartSummary) {
            showSmartSummaryDisclaimer();
        }
        if (this.pendingQueryDisclaimer) {
            showQueryDisclaimer();
        }
        if (this.pendingCustomizedAI) {
            showCustomizedAIDisclaimer();
        }
        // The text is required as well, since a flag without a screen name has nothing to show.
        if (this.pendingNoticeFlag && this.pendingNoticeText != null) {
            showPendingNotice(this.pendingNoticeText);
        }
        if (this.pendingCaptionsDisclaimer) {
            showPendingCaptionsDisclaimer();
        }
        if (this.pendingMeetingPrivate) {
            showJoinPrivateModeDisclaimer();
        }
        if (this.pendingJoinConnector) {
            showJoinConnectorDisclaimer();
        }
        // applyUserConsent stores these values again, then clears them once the dialog is shown.
        if (this.pendingTosFlag && this.pendingTosTitle != null && this.pendingTosText != null) {
            applyUserConsent(this.pendingTosTitle, this.pendingTosText);
        }
        // Runs last, so queued common disclaimers appear after all the single-kind dialogs
        // replayed above.
        flushPendingDisclaimers();
    }

    /**
     * Shows the disclaimer and removes its id from the queue, or queues it under disclaimerId for
     * flushPendingDisclaimers to retry.
     */
    private void showOrQueueDisclaimer(CommonDisclaimerInfo disclaimer) {
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showCommonDisclaimer(currentContext, disclaimer);
            this.pendingDisclaimers.remove(disclaimer.disclaimerId);
            return;
        }
        this.pendingDisclaimers.put(disclaimer.disclaimerId, disclaimer);
    }

    /**
     * Shows a notice only when the local user is host, the user id resolves, conference status is
     * available, the user is a speaker and the UI is the default one. Any failed check returns
     * quietly.
     */
    private void showSpeakerDisclaimer(long userId) {
        if (!MeetingRoleHelper.isHost()) {
            return;
        }
        CmmUser user = ZoomMeetingSDKParticipantHelper.getInstance().getUserById(userId);
        if (user == null) {
            return;
        }
        SDKCmmConfStatus confStatus = ZoomMeetingSDKBridgeHelper.getInstance().getConfStatus();
        if (confStatus == null) {
            return;
        }
        boolean isSpeaker = confStatus.isSpeaker(userId);
        String screenName = user.getScreenName();
        if (isSpeaker && MeetingUiHelper.isDefaultUi()) {
            showPendingNotice(screenName);
        }
    }

    private void showPendingNotice(String screenName) {
        // The text is stored before the context check, so a pending replay has the name to show.
        this.pendingNoticeText = screenName;
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showSpeakerNotice(currentContext, this.pendingNoticeText);
            this.pendingNoticeFlag = false;
            return;
        }
        this.pendingNoticeFlag = true;
    }

    private void applyUserConsent(String title, String text) {
        // Values are stored before the context check, so onContextAttached can replay them. They
        // are cleared again once the dialog is shown.
        this.pendingTosTitle = StringUtils.safeString(title);
        this.pendingTosText = StringUtils.safeString(text);
        Context currentContext = getCurrentContext();
        if (currentContext != null) {
            DisclaimerDialogHelper.showTosPrivacyDialog(currentContext, this.pendingTosTitle, this.pendingTosText);
            this.pendingTosFlag = false;
            this.pendingTosTitle = null;
            this.pendingTosText = null;
            return;
        }
        // Only the flag is set here; title and text were already stored above.
        this.pendingTosFlag = true;
    }

    // Falls back to the context set by the SDK user when no disclaimer context is held.
    private Context getCurrentContext() {
        // A cleared weak reference counts the same as no reference and leads to the fallback.
        Context context = this.contextRef != null ? this.contextRef.get() : null;
        if (context == null) {
            context = SDKCustomizeSettings.getInstance().disclaimerContext;
            if (context == null) {
                // A null return makes every show method set its pending flag instead of showing
                // anything.
                SdkLog.error(TAG, "getActivityForDisclaimer fail for user set");
            }
        }
        return context;
    }

    /**
     * Returns null for a null or non-Activity context, which makes callers use a direct dialog.
     * The first Activity seen becomes the owner's activity and keeps that role until release.
     */
    private AdvisoryMessageCenterViewModel getAdvisoryViewModel(Context context) {
        if (!(context instanceof Activity)) {
            SdkLog.error(TAG, "getAdvisoryMessageCenterViewModel, context = " + context);
            return null;
        }
        Activity activity = (Activity) context;
        if (this.viewModelOwner == null) {
            this.viewModelOwner = new ActivityViewModelOwner(activity);
        }
        // ViewModelProvider caches by class in the owner's store, so repeat calls return the same
        // view model until release drops the store.
        return new ViewModelProvider(this.viewModelOwner, new AdvisoryMessageCenterViewModelFactory(null)).get(AdvisoryMessageCenterViewModel.class);
    }

    // True when the intent can go through the advisory message center instead of a legacy dialog.
    private boolean shouldShowDisclaimer(AdvisoryIntent intent) {
        // Without a conference context every intent is routed to the direct dialog.
        CmmConfContext confContext = ConfInstManager.getInstance().getMainConfInst().getConfContext();
        if (confContext == null) {
            return false;
        }
        // Example: a recording reminder with no customize info, or with getIsCustomized false,
        // returns true and goes to the advisory center. A customized reminder returns false and
        // uses the direct dialog.
        if (intent instanceof AdvisoryIntent.RecordingReminder) {
            ConfAppProtos.RecordingReminderInfo recordingReminderCustomizeInfo = confContext.getRecordingReminderCustomizeInfo(ConfRecordingHelper.isCloudRecording(), ConfRecordingHelper.isSmartRecording());
            return recordingReminderCustomizeInfo == null || !recordingReminderCustomizeInfo.getIsCustomized();
        } else if (intent instanceof AdvisoryIntent.AiCompanionDisclaimer) {
            return !confContext.isAiCompanionDisclaimerCustomized();
        } else {
            if (intent instanceof AdvisoryIntent.AiSummaryDisclaimer) {
                return !confContext.isAiSummaryDisclaimerCustomized();
            }
            if (intent instanceof AdvisoryIntent.LiveStreamDisclaimer) {
                return !confContext.isLiveStreamDisclaimerCustomized();
            }
            // Captions are always allowed. Any intent not listed here returns false.
            if (intent instanceof AdvisoryIntent.CaptionsDisclaimer) {
                return true;
            }
            return false;
        }
    }

    /**
     * True only when notice info exists, its do-not-ask-again box is checked and the
     * do-not-ask-again feature is enabled. Example: if the box is checked but the feature is
     * disabled, the result is false and the popup still shows.
     */
    private boolean isNotShownAgain(int noticeType) {
        SimplifiedConsentNoticeInfo noticeInfo = ZoomMeetingSDKReminderHelper.getInstance().getSimplifiedConsentNoticeInfo(noticeType);
        if (noticeInfo == null || !noticeInfo.isDontAskAgainChecked() || !ZoomMeetingSDKReminderHelper.getInstance().isDontAskAgainEnabled()) {
            return false;
        }
        SdkLog.info(TAG, "set not show again before, notice type : " + noticeType);
        return true;
    }
}
