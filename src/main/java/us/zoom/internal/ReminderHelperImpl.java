/*
 * Turns reminder and disclaimer requests, given as int type codes, into ReminderContent objects
 * bound to the UI that shows them: an activity, alert dialog, dialog fragment, fragment or popup
 * window. Each content is stored by type, or by a string key when one is given, and handed with a
 * new IReminderHandler to the listener registered through setEvent. The handler's accept and
 * decline look the stored content up again and click the matching button or dispatch an intent on
 * the live UI. They then report the choice and the show time per reminder type through
 * ZoomMeetingSDKReminderHelper. Multi-disclaimer shows share one content object and one handler
 * through weak references, which accept, decline, ignore and reset clear. Titles given to setTitle
 * are read later, when dialog and fragment contents are built, so setTitle must come before the
 * matching show.
 */
package us.zoom.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.confapp.CustomizeInfo;
import com.zipow.videobox.dialog.customizedDisclaimer.ZmLiveStreamReminderWebViewDialog;
import com.zipow.videobox.dialog.customizedDisclaimer.ZmRTMSDisclaimerWebViewDialog;
import com.zipow.videobox.fragment.PrivacyDisclaimerFragment;
import com.zipow.videobox.utils.meeting.MeetingConfigUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.zoom.core.helper.ZoomLog;
import us.zoom.internal.helper.SDKPrivacyDisclaimerFragment;
import us.zoom.internal.jni.helper.ZoomMeetingSDKBridgeHelper;
import us.zoom.internal.jni.helper.ZoomMeetingSDKReminderHelper;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.libtools.utils.ZmCheckUtils;
import us.zoom.libtools.utils.ZoomStringUtils;
import us.zoom.meeting.advisory.data.message.DisclaimerMessage;
import us.zoom.meeting.advisory.fragment.AdvisoryMessageDisplayFragment;
import us.zoom.meeting.advisory.intent.DisclaimerIntent;
import us.zoom.meeting.advisory.viewmodel.AdvisoryMessageCenterViewModel;
import us.zoom.sdk.IReminderHelper;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.uicommon.dialog.ZoomAlertDialog;
import us.zoom.uicommon.fragment.ZMDialogFragment;
import us.zoom.videomeetings.R;

/**
 * Each int-based public show method converts its code with toReminderType and returns silently on
 * an unknown code. showPopupReminder is the exception: it passes a null type along, while
 * showMultiReminder always uses TYPE_MULTI_DISCLAIMER.
 */
public class ReminderHelperImpl implements IReminderHelper {

    @NonNull
    private static final String TAG = "IDisclaimerHelperImpl";

    /**
     * Contents shown with a non-empty key. A later show with the same key replaces the entry, and
     * a handler's accept or decline acts on whatever entry the key holds at that moment.
     */
    @NonNull
    private final Map<String, IReminderHelper.IReminderContent> contentsByKey;

    /**
     * Contents shown with an empty key, one per type. A later show of the same type replaces the
     * entry the earlier handler would look up.
     */
    @NonNull
    private final Map<IReminderHelper.ReminderType, IReminderHelper.IReminderContent> contentsByType;

    /**
     * Held weakly, so the handler lives only while the listener keeps it. While it is alive, every
     * later TYPE_MULTI_DISCLAIMER show passes this same handler instead of the new one, until a
     * handled accept or decline, ignore, or reset clears it.
     */
    @Nullable
    private WeakReference<IReminderHelper.IReminderHandler> multiReminderHandler;

    /**
     * Receives every announced reminder. reset does not clear it; only setEvent replaces it.
     */
    @Nullable
    private IReminderHelper.IReminderEvent reminderEvent;

    /**
     * Weak link to the content that popup and multi-reminder shows reuse, so updates to its types,
     * texts and ids are seen by the handler that captured the same object.
     */
    @Nullable
    private WeakReference<ReminderContent> reminderContentRef;

    /**
     * Titles registered per type with setTitle, passed as the second text argument when dialog and
     * fragment contents are built.
     */
    @NonNull
    private final Map<IReminderHelper.ReminderType, String> titlesByType;

    /**
     * The maps must exist before reset runs, because reset clears them; the listener stays null
     * until setEvent.
     */
    public ReminderHelperImpl() {
        this.contentsByType = new HashMap<>();
        this.contentsByKey = new HashMap<>();
        this.titlesByType = new HashMap<>();
        this.reminderEvent = null;
        reset();
        this.reminderEvent = null;
    }

    /**
     * buildActivityContent always returns an object, so no null check is needed here. The empty
     * key stores the content by type.
     */
    private void showForActivity(IReminderHelper.ReminderType reminderType, FragmentActivity fragmentActivity, CustomizeInfo customizeInfo) {
        showContent(reminderType, buildActivityContent(reminderType, fragmentActivity, customizeInfo), "");
    }

    /**
     * Drops stored contents, titles and the shared multi state but keeps reminderEvent, so the
     * listener stays registered across a reset.
     */
    public void reset() {
        this.contentsByType.clear();
        this.contentsByKey.clear();
        this.titlesByType.clear();
        this.multiReminderHandler = null;
        this.reminderContentRef = null;
    }

    /**
     * Passing null unregisters the listener. Later shows still store their contents and stamp
     * their records, but they only log an error instead of notifying.
     */
    @Override
    public void setEvent(@Nullable IReminderHelper.IReminderEvent event) {
        this.reminderEvent = event;
    }

    /**
     * Works through the fragment's dialog. The content is null, and the show is dropped with a
     * log, when that dialog is not a ZoomAlertDialog or has no window.
     */
    private void showForFragment(IReminderHelper.ReminderType reminderType, ZMDialogFragment dialogFragment) {
        ReminderContent<ZoomAlertDialog> fragmentContent = buildDialogFragmentContent(reminderType, dialogFragment);
        if (fragmentContent == null) {
            ZoomLog.error(TAG, "can not get the disclaimer content from the fragment");
        } else {
            showContent(reminderType, fragmentContent, "");
        }
    }

    /**
     * An unknown code, such as 18 or -1, is ignored, so no title is stored for it.
     */
    public void setTitle(String title, int type) {
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        if (reminderType == null) {
            return;
        }
        putTitle(title, reminderType);
    }

    /**
     * Unlike the other int-based methods, this has no early return. An unknown type becomes a null
     * reminderType, and each unknown code in types becomes a null list entry. With notify false
     * the content is stored and its record stamped, but the listener is not called.
     */
    public void showPopupReminder(int type, List<Integer> types, String title, String content, PopupWindow popupWindow, boolean notify, Set<String> disclaimerIds) {
        ReminderContent reminderContent;
        List<IReminderHelper.ReminderType> reminderTypes = new ArrayList<>();
        for (int typeCode : types) {
            reminderTypes.add(toReminderType(typeCode));
        }
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        // The first popup show creates the shared content and keeps only a weak link to it.
        if (this.reminderContentRef == null) {
            reminderContent = new ReminderContent(reminderType, reminderTypes, title, content, false, popupWindow);
            this.reminderContentRef = new WeakReference<>(reminderContent);
        } else {
            reminderContent = this.reminderContentRef.get();
            // If the shared content has been collected, a fresh one is built. Its fields are then
            // overwritten below just like those of a live one.
            if (reminderContent == null) {
                reminderContent = new ReminderContent(reminderType, reminderTypes, title, content, false, popupWindow);
            }
            // A reused content still holds the previous show's values, so every field is replaced
            // and the new popup attached.
            reminderContent.setMultiReminderTypes(reminderTypes);
            reminderContent.setTitle(title);
            reminderContent.setContent(content);
            reminderContent.setUiRef(new WeakReference<>(popupWindow));
        }
        // Replaced on every show. accept and decline read these ids to report common disclaimers
        // once per id.
        reminderContent.setDisclaimerIds(disclaimerIds);
        dispatchContent(reminderType, reminderContent, notify, "");
    }

    /**
     * One title per type; a later call for the same type replaces the earlier title.
     */
    private void putTitle(String title, IReminderHelper.ReminderType reminderType) {
        String safeTitle = ZoomStringUtils.safeString(title);
        this.titlesByType.put(reminderType, safeTitle);
    }

    public void showActivityReminder(int type, FragmentActivity fragmentActivity, CustomizeInfo customizeInfo) {
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        if (reminderType == null) {
            return;
        }
        showForActivity(reminderType, fragmentActivity, customizeInfo);
    }

    /**
     * The empty key stores the dialog content by type, so it replaces any earlier keyless dialog
     * content of the same type.
     */
    public void showDialogReminder(int type, ZoomAlertDialog zoomAlertDialog) {
        showDialogReminderWithText(type, zoomAlertDialog, "");
    }

    /**
     * A non-empty key stores the content under that key, so several reminders of one type can be
     * pending at once without replacing each other.
     */
    public void showDialogReminderWithText(int type, ZoomAlertDialog zoomAlertDialog, String key) {
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        if (reminderType == null) {
            return;
        }
        showDialogContent(reminderType, zoomAlertDialog, key);
    }

    /**
     * Dialog contents always notify the listener. A dialog without a window yields null and is
     * only logged.
     */
    private void showDialogContent(IReminderHelper.ReminderType reminderType, ZoomAlertDialog zoomAlertDialog, String key) {
        ReminderContent<ZoomAlertDialog> dialogContent = buildDialogContent(reminderType, zoomAlertDialog);
        if (dialogContent == null) {
            ZoomLog.error(TAG, "can not get the disclaimer content from the dialog");
        } else {
            dispatchContent(reminderType, dialogContent, true, key);
        }
    }

    /**
     * The title comes from the caller here rather than from the UI, and the key chooses keyed or
     * per-type storage as in showDialogReminderWithText.
     */
    public void showFragmentReminderWithTitle(int type, ZMDialogFragment dialogFragment, String title, String key) {
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        if (reminderType == null) {
            return;
        }
        showFragmentContent(reminderType, dialogFragment, title, key);
    }

    public void showFragmentReminder(int type, ZMDialogFragment dialogFragment) {
        IReminderHelper.ReminderType reminderType = toReminderType(type);
        if (reminderType == null) {
            return;
        }
        showForFragment(reminderType, dialogFragment);
    }

    private void showFragmentContent(IReminderHelper.ReminderType reminderType, ZMDialogFragment dialogFragment, String title, String key) {
        ReminderContent<ZMDialogFragment> fragmentContent = buildFragmentContentWithTitle(reminderType, dialogFragment, title);
        if (fragmentContent == null) {
            ZoomLog.error(TAG, "can not get the disclaimer content from fragment with title");
        } else {
            showContent(reminderType, fragmentContent, key);
        }
    }

    /**
     * Every path through this helper notifies the listener; only showPopupReminder can suppress
     * the notification.
     */
    private void showContent(IReminderHelper.ReminderType reminderType, ReminderContent<?> reminderContent, String key) {
        dispatchContent(reminderType, reminderContent, true, key);
    }

    /**
     * Stores the content, then stamps its record with the show time in whole seconds and builds a
     * handler. The handler captures reminderType, key, this content and a weak link to the record.
     * A content whose UI is already gone is stored but not announced.
     */
    private void dispatchContent(final IReminderHelper.ReminderType reminderType, ReminderContent<?> reminderContent, boolean notify, final String key) {
        IReminderHelper.IReminderContent storedContent;
        // Contents without a key are stored by type, the others by their key
        if (ZoomStringUtils.isEmptyOrNull(key)) {
            // An existing entry is only logged; the put below still replaces it.
            if (this.contentsByType.get(reminderType) instanceof ReminderContent) {
                ZoomLog.error(TAG, "should not exist an disclaimer");
            }
            ZmCheckUtils.check("onDialogShow");
            this.contentsByType.put(reminderType, reminderContent);
            storedContent = this.contentsByType.get(reminderType);
        } else {
            if (this.contentsByKey.get(key) instanceof ReminderContent) {
                ZoomLog.error(TAG, "should not exist an disclaimer");
            }
            ZmCheckUtils.check("onDialogShow");
            this.contentsByKey.put(key, reminderContent);
            storedContent = this.contentsByKey.get(key);
        }
        // The content is read back from the map. This check guards the cast below and stops the
        // show if the entry is missing.
        if (!(storedContent instanceof ReminderContent)) {
            ZoomLog.error(TAG, "re get disclaimer fail from the map");
            return;
        }
        ReminderContent content = (ReminderContent) storedContent;
        // The UI is held weakly. Once it has been collected, or was null from the start, no
        // handler is built and the listener is not told.
        if (content.getUi() == null) {
            return;
        }
        ReminderRecord reminderRecord = content.getRecord();
        // Converts milliseconds to whole seconds by integer division, so 5250 ms is stored as 5.
        reminderRecord.setValue(System.currentTimeMillis() / 1000);
        // Weak, so the handler does not keep the record alive. If the record is collected before a
        // result is reported, reportResult logs an error and skips the report.
        final WeakReference<ReminderRecord> recordRef = new WeakReference<>(reminderRecord);
        IReminderHelper.IReminderHandler reminderHandler = new IReminderHelper.IReminderHandler() {
            private static final String TAG = "IReminderHandler";
            // Makes accept and decline one-shot. Once it is set by a handled attempt, an
            // unrecognized UI or ignore, any later accept or decline returns SDKERR_WRONG_USAGE.
            private boolean processed = false;
            // Set only by setHideFeatureDisclaimers. On accept it is passed to the advisory view
            // model or the popup's onOkClick.
            private boolean hideFeatureDisclaimers = false;
            // Read once, when the handler is created, so later config changes do not affect this
            // handler.
            private final boolean aiCompanionEnabled = MeetingConfigUtils.isAICustomDisclaimerConsentRequired();

            @Override
            public MobileRTCSDKError accept() {
                MobileRTCSDKError result = handle(true);
                ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "accept", result.ordinal());
                return result;
            }

            // A multi disclaimer can never be declined. The custom AI companion disclaimer can be
            // declined only when explicit consent is required. The second refusal returns without
            // reporting the API call.
            @Override
            public MobileRTCSDKError decline() {
                if (reminderType == IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER) {
                    ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "decline", MobileRTCSDKError.SDKERR_WRONG_USAGE.ordinal());
                    return MobileRTCSDKError.SDKERR_WRONG_USAGE;
                }
                if (reminderType == IReminderHelper.ReminderType.TYPE_CUSTOM_AI_COMPANION_DISCLAIMER && !this.aiCompanionEnabled) {
                    return MobileRTCSDKError.SDKERR_WRONG_USAGE;
                }
                MobileRTCSDKError result = handle(false);
                ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "decline", result.ordinal());
                return result;
            }

            // Looks the content up again by key or type instead of using the captured one, so it
            // acts on the newest UI stored under that slot. A missing content or a collected UI
            // returns SDKERR_OTHER_ERROR and leaves processed unset, so a retry is allowed. A
            // failed click still marks the handler processed and returns SDKERR_SUCCESS without
            // reporting.
            private MobileRTCSDKError handle(boolean accepted) {
                boolean handled;
                if (this.processed) {
                    ZoomLog.error(TAG, "accept/declined not be executed for has processed before");
                    return MobileRTCSDKError.SDKERR_WRONG_USAGE;
                }
                IReminderHelper.IReminderContent currentContent = ZoomStringUtils.isEmptyOrNull(key) ? ReminderHelperImpl.this.contentsByType.get(reminderType) : ReminderHelperImpl.this.contentsByKey.get(key);
                if (currentContent == null) {
                    return MobileRTCSDKError.SDKERR_OTHER_ERROR;
                }
                Object ui = ((ReminderContent) currentContent).getUi();
                if (ui == null) {
                    ZoomLog.error(TAG, "accept/declined fail for too late, the ui already gc");
                    return MobileRTCSDKError.SDKERR_OTHER_ERROR;
                }
                if (ui instanceof FragmentActivity) {
                    handled = handleActivity((FragmentActivity) ui, accepted);
                } else if (ui instanceof ZoomAlertDialog) {
                    handled = handleDialog((ZoomAlertDialog) ui, accepted);
                } else if (ui instanceof ZMDialogFragment) {
                    handled = handleDialogFragment((ZMDialogFragment) ui, accepted);
                } else if (ui instanceof Fragment) {
                    handled = handleFragment((Fragment) ui, accepted);
                } else if (ui instanceof PopupWindow) {
                    handled = handlePopupWindow((PopupWindow) ui, accepted);
                } else {
                    this.processed = true;
                    return MobileRTCSDKError.SDKERR_SUCCESS;
                }
                // Results are reported only when the UI action succeeded.
                if (handled) {
                    boolean hasCommonDisclaimer = false;
                    // Uses the captured content's list. For example, types [RECORD_REMINDER,
                    // COMMON_DISCLAIMER, COMMON_DISCLAIMER] with ids {a, b} report the record
                    // reminder once, then the common disclaimer once for a and once for b, because
                    // repeated common entries only set the flag.
                    if (reminderType == IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER) {
                        for (IReminderHelper.ReminderType multiType : reminderContent.getMultiReminderTypes()) {
                            if (multiType == IReminderHelper.ReminderType.TYPE_COMMON_DISCLAIMER) {
                                hasCommonDisclaimer = true;
                            } else {
                                reportResult(multiType, accepted, key);
                            }
                        }
                        // Common disclaimers are reported once per disclaimer id
                        if (hasCommonDisclaimer && reminderContent.getDisclaimerIds() != null) {
                            for (String disclaimerId : reminderContent.getDisclaimerIds()) {
                                reportResult(IReminderHelper.ReminderType.TYPE_COMMON_DISCLAIMER, accepted, disclaimerId);
                            }
                        }
                    } else {
                        reportResult(reminderType, accepted, key);
                    }
                    // Clears the shared state so the next multi show builds a fresh content and
                    // handler.
                    ReminderHelperImpl.this.multiReminderHandler = null;
                    ReminderHelperImpl.this.reminderContentRef = null;
                }
                this.processed = true;
                return MobileRTCSDKError.SDKERR_SUCCESS;
            }

            // Touches no UI and reports no result. It always returns success, even when repeated
            // or after accept. For a multi disclaimer it also drops a pending hide request.
            @Override
            public MobileRTCSDKError ignore() {
                this.processed = true;
                if (reminderType == IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER) {
                    this.hideFeatureDisclaimers = false;
                }
                ReminderHelperImpl.this.multiReminderHandler = null;
                ReminderHelperImpl.this.reminderContentRef = null;
                ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "ignore", MobileRTCSDKError.SDKERR_SUCCESS.ordinal());
                return MobileRTCSDKError.SDKERR_SUCCESS;
            }

            // Reports the API call only when it returns true, which needs both the consent setting
            // and the custom AI companion type.
            @Override
            public boolean isNeedExplicitConsent4AICustomDisclaimer() {
                if (this.aiCompanionEnabled && reminderType == IReminderHelper.ReminderType.TYPE_CUSTOM_AI_COMPANION_DISCLAIMER) {
                    ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "isNeedExplicitConsent4AICustomDisclaimer", MobileRTCSDKError.SDKERR_SUCCESS.ordinal());
                    return true;
                }
                return false;
            }

            // Allowed only for a multi disclaimer and only when the native helper permits hiding.
            // It does not mark the handler processed, so it must be called before accept to take
            // effect.
            @Override
            public MobileRTCSDKError setHideFeatureDisclaimers() {
                if (!ZoomMeetingSDKReminderHelper.getInstance().canHideFeatureDisclaimers() || reminderType != IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER) {
                    ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "setHideFeatureDisclaimers", MobileRTCSDKError.SDKERR_WRONG_USAGE.ordinal());
                    return MobileRTCSDKError.SDKERR_WRONG_USAGE;
                }
                this.hideFeatureDisclaimers = true;
                ZoomMeetingSDKBridgeHelper.getInstance().reportApiCall(TAG, "setHideFeatureDisclaimers", MobileRTCSDKError.SDKERR_SUCCESS.ordinal());
                return MobileRTCSDKError.SDKERR_SUCCESS;
            }

            // Only an AdvisoryMessageDisplayFragment is handled, through the view model of its
            // owning activity. Accept dispatches a confirmed intent carrying the hide flag, and
            // decline dispatches the shared declined intent. Any other fragment, or a missing view
            // model, returns false.
            private boolean handleFragment(Fragment fragment, boolean accepted) {
                if (fragment instanceof AdvisoryMessageDisplayFragment) {
                    FragmentActivity activity = fragment.getActivity();
                    ZoomLog.info(TAG, "handFragment, owner activity = " + activity);
                    AdvisoryMessageCenterViewModel viewModel = AdvisoryMessageCenterViewModel.Companion.obtain(activity);
                    if (viewModel == null) {
                        return false;
                    }
                    if (accepted) {
                        viewModel.dispatch(new DisclaimerIntent.SetDisclaimerConfirmedIntent(this.hideFeatureDisclaimers));
                    } else {
                        viewModel.dispatch(DisclaimerIntent.SetDisclaimerDeclinedIntent.INSTANCE);
                    }
                    return true;
                }
                return false;
            }

            // Only a ReminderPopupWindow counts. On decline nothing is done to the popup, yet true
            // is returned, so the decline is still reported.
            private boolean handlePopupWindow(PopupWindow popupWindow, boolean accepted) {
                ZoomLog.info(TAG, "handPopWindow, popupWindow = " + popupWindow);
                if (!(popupWindow instanceof ReminderPopupWindow)) {
                    return false;
                }
                if (accepted) {
                    ((ReminderPopupWindow) popupWindow).onOkClick(this.hideFeatureDisclaimers);
                }
                return true;
            }

            // Finds the disclaimer fragment by its class-name tag and clicks its agree or cancel
            // button. The result is that of performClick, which is true only when a click listener
            // ran.
            private boolean handleActivity(final FragmentActivity fragmentActivity, boolean accepted) {
                // The SDK disclaimer fragment is used for the customized UI and for login reminders
                Fragment fragment = (!DisclaimerBannerHelper.isCustomUiEnabled() || !PreferenceUtil.readBooleanValue("sdk_use_customized_meeting_ui", false)) && reminderType != IReminderHelper.ReminderType.TYPE_LOGIN_REQUIRED ? fragmentActivity.getSupportFragmentManager().findFragmentByTag(PrivacyDisclaimerFragment.class.getName()) : fragmentActivity.getSupportFragmentManager().findFragmentByTag(SDKPrivacyDisclaimerFragment.class.getName());
                // Fails when the activity holds no fragment under the chosen tag, for example when
                // the UI mode picks the other fragment class.
                if (fragment == null) {
                    ZoomLog.error(TAG, "find fragment fail");
                    return false;
                }
                View fragmentView = fragment.getView();
                if (fragmentView == null) {
                    ZoomLog.error(TAG, "get fragment view fail");
                    return false;
                }
                View clickView = accepted ? fragmentView.findViewById(R.id.btnAgree) : fragmentView.findViewById(R.id.btnCancel);
                if (clickView == null) {
                    ZoomLog.error(TAG, "get click view fail for :" + accepted);
                    return false;
                }
                return clickView.performClick();
            }

            // A dismissed dialog returns false, so handle marks the handler processed but reports
            // nothing.
            private boolean handleDialog(ZoomAlertDialog zoomAlertDialog, boolean accepted) {
                if (!zoomAlertDialog.isShowing()) {
                    ZoomLog.error(TAG, "dialog has dismissed: ");
                    return false;
                }
                // Accept clicks the positive button and decline the negative one; a dialog without
                // that button fails.
                View button = accepted ? zoomAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE) : zoomAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (button == null) {
                    ZoomLog.error(TAG, "get click btn fail for: " + accepted);
                    return false;
                }
                return button.performClick();
            }

            // Two dialog kinds are supported. The live-stream dialog has its own accept and cancel
            // buttons in its view, and the RTMS dialog is handled through its ZoomAlertDialog like
            // a plain dialog. Any other dialog fragment returns false.
            private boolean handleDialogFragment(ZMDialogFragment dialogFragment, boolean accepted) {
                if (dialogFragment instanceof ZmLiveStreamReminderWebViewDialog) {
                    View fragmentView = dialogFragment.getView();
                    if (fragmentView == null) {
                        ZoomLog.error(TAG, "get dialog fragment view null");
                        return false;
                    }
                    Button button = accepted ? fragmentView.findViewById(R.id.btnAccept) : fragmentView.findViewById(R.id.btnCancel);
                    if (button == null) {
                        ZoomLog.error(TAG, "get click btn fail for: " + accepted);
                        return false;
                    }
                    return button.performClick();
                }
                if (dialogFragment instanceof ZmRTMSDisclaimerWebViewDialog) {
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog instanceof ZoomAlertDialog) {
                        return handleDialog((ZoomAlertDialog) dialog, accepted);
                    }
                }
                return false;
            }

            // Stores the choice on the record, then reports the flag and the stamped show time to
            // the native helper. Only common disclaimers use disclaimerId. Types without a case,
            // such as TYPE_MULTI_DISCLAIMER or TYPE_ClOSE_CAPTION_DISCLAIMER, report nothing. The
            // type must not be null, because switching on a null enum throws NullPointerException.
            private void reportResult(IReminderHelper.ReminderType type, boolean accepted, String disclaimerId) {
                ReminderRecord record = recordRef.get();
                if (record == null) {
                    ZoomLog.error(TAG, "hand ui fail for too late, the event can not be logged");
                    return;
                }
                record.setFlag(accepted);
                switch (type) {
                    case TYPE_LOGIN_REQUIRED:
                        ZoomMeetingSDKReminderHelper.getInstance().reportLoginRequired(record.getFlag(), record.getValue());
                        break;
                    case TYPE_START_OR_JOIN_MEETING:
                        ZoomMeetingSDKReminderHelper.getInstance().reportStartOrJoinMeeting(record.getFlag(), record.getValue());
                        break;
                    case TYPE_RECORD_REMINDER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportRecordReminder(record.getFlag(), record.getValue());
                        break;
                    case TYPE_RECORD_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportRecordDisclaimer(record.getFlag(), record.getValue());
                        break;
                    case TYPE_LIVE_STREAM_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportLiveStreamDisclaimer(record.getFlag(), record.getValue());
                        break;
                    case TYPE_ARCHIVE_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportArchiveDisclaimer(record.getFlag(), record.getValue());
                        break;
                    case TYPE_WEBINAR_AS_PANELIST_JOIN:
                        ZoomMeetingSDKReminderHelper.getInstance().reportWebinarAsPanelistJoin(record.getFlag(), record.getValue());
                        break;
                    case TYPE_TERMS_OF_SERVICE:
                        ZoomMeetingSDKReminderHelper.getInstance().reportTermsOfService(record.getFlag(), record.getValue());
                        break;
                    case TYPE_SMART_SUMMARY_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportSmartSummaryDisclaimer(record.getFlag(), record.getValue());
                        break;
                    case TYPE_QUERY_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportQueryDisclaimer(record.getFlag(), record.getValue());
                        break;
                    case TYPE_JOIN_PRIVATE_MODE_MEETING_REMINDER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportJoinPrivateModeMeetingReminder(record.getFlag(), record.getValue());
                        break;
                    case TYPE_JOIN_MEETING_CONNECTOR_AS_GUEST_REMINDER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportJoinMeetingConnectorAsGuestReminder(record.getFlag(), record.getValue());
                        break;
                    case TYPE_COMMON_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportCommonDisclaimer(record.getFlag(), record.getValue(), disclaimerId);
                        break;
                    case TYPE_CUSTOM_AI_COMPANION_DISCLAIMER:
                        ZoomMeetingSDKReminderHelper.getInstance().reportCustomAICompanionDisclaimer(record.getFlag(), record.getValue());
                        break;
                    default:
                        break;
                }
            }
        };
        // Multi disclaimers reuse the handler that is still alive
        if (reminderType == IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER) {
            // The first multi show stores its new handler. If a stored handler has been collected,
            // the new one is passed on but not stored, so each later show also gets a fresh
            // handler until the state is cleared.
            if (this.multiReminderHandler == null) {
                this.multiReminderHandler = new WeakReference<>(reminderHandler);
            } else if (this.multiReminderHandler.get() != null) {
                reminderHandler = this.multiReminderHandler.get();
            }
        }
        // A missing listener is logged even when notify is false. With a listener set, notify
        // false skips the call.
        if (this.reminderEvent == null) {
            ZoomLog.error(TAG, "notify disclaimer show fail for null event");
        } else if (notify) {
            this.reminderEvent.onReminderNotify(content, reminderHandler);
        }
    }

    /**
     * A null title or description becomes an empty string, and activity contents always pass true
     * as the fourth argument.
     */
    private ReminderContent<FragmentActivity> buildActivityContent(IReminderHelper.ReminderType reminderType, FragmentActivity fragmentActivity, CustomizeInfo customizeInfo) {
        String title = customizeInfo.getTitle();
        if (title == null) {
            title = "";
        }
        String description = customizeInfo.getDescription();
        if (description == null) {
            description = "";
        }
        return new ReminderContent<>(reminderType, title, description, true, fragmentActivity);
    }

    /**
     * A reused content still holds the previous show's values, so every field is overwritten and
     * the new fragment attached.
     */
    private ReminderContent<Fragment> buildFragmentContent(IReminderHelper.ReminderType reminderType, List<IReminderHelper.ReminderType> reminderTypes, String title, String content, Fragment fragment, Set<String> disclaimerIds) {
        ReminderContent reminderContent;
        // This is the same reuse scheme as showPopupReminder, with a Fragment as the UI. Because
        // the handler captures this same object, later updates to its types and ids are what
        // accept reports.
        if (this.reminderContentRef == null) {
            reminderContent = new ReminderContent(reminderType, reminderTypes, title, content, false, fragment);
            this.reminderContentRef = new WeakReference<>(reminderContent);
        } else {
            reminderContent = this.reminderContentRef.get();
            if (reminderContent == null) {
                reminderContent = new ReminderContent(reminderType, reminderTypes, title, content, false, fragment);
            }
            reminderContent.setMultiReminderTypes(reminderTypes);
            reminderContent.setTitle(title);
            reminderContent.setContent(content);
            reminderContent.setUiRef(new WeakReference<>(fragment));
        }
        reminderContent.setDisclaimerIds(disclaimerIds);
        return reminderContent;
    }

    /**
     * Returns null when the dialog has no window. The title is read from the standard title bar
     * when it and its panel are visible. Otherwise it is read from the custom
     * panel, or left empty.
     */
    private ReminderContent<ZoomAlertDialog> buildDialogContent(IReminderHelper.ReminderType reminderType, ZoomAlertDialog zoomAlertDialog) {
        String title;
        Window window = zoomAlertDialog.getWindow();
        if (window == null) {
            ZoomLog.error(TAG, "get window fail when constructDisclaimerContent");
            return null;
        }
        TextView titleView = window.findViewById(R.id.alertTitle);
        LinearLayout topPanel = window.findViewById(R.id.topPanel);
        // The title bar counts only when both the panel and the title view are found and visible.
        if (topPanel == null || topPanel.getVisibility() != View.VISIBLE || titleView == null || titleView.getVisibility() != View.VISIBLE) {
            ZoomLog.error(TAG, "can not find the title view");
            title = "";
        } else {
            CharSequence text = titleView.getText();
            title = text != null ? text.toString() : "";
        }
        // Fall back to the title inside the custom panel
        if (title.equals("")) {
            View customPanel = window.findViewById(R.id.customPanel);
            if (customPanel != null && customPanel.getVisibility() == View.VISIBLE) {
                TextView customTitleView = customPanel.findViewById(R.id.alertTitle);
                if (customTitleView != null && customTitleView.getVisibility() == View.VISIBLE) {
                    CharSequence customText = customTitleView.getText();
                    if (customText != null) {
                        title = customText.toString();
                    } else {
                        title = "";
                    }
                } else {
                    title = "";
                }
            } else {
                title = "";
            }
        }
        // The title registered with setTitle for this type becomes the content's second text.
        String storedTitle = ZoomStringUtils.safeString(this.titlesByType.get(reminderType));
        // Only these two types pass true as the fourth argument; every other type passes false.
        boolean blocking = reminderType == IReminderHelper.ReminderType.TYPE_WEBINAR_AS_PANELIST_JOIN || reminderType == IReminderHelper.ReminderType.TYPE_TERMS_OF_SERVICE;
        return new ReminderContent<>(reminderType, title, storedTitle, blocking, zoomAlertDialog);
    }

    /**
     * Returns null when the fragment has no dialog or its dialog is not a ZoomAlertDialog;
     * otherwise the content is built as for a plain dialog.
     */
    private ReminderContent<ZoomAlertDialog> buildDialogFragmentContent(IReminderHelper.ReminderType reminderType, ZMDialogFragment dialogFragment) {
        Dialog dialog = dialogFragment.getDialog();
        if (!(dialog instanceof ZoomAlertDialog)) {
            ZoomLog.error(TAG, "get dialog fail from dialog fragment");
            return null;
        }
        return buildDialogContent(reminderType, (ZoomAlertDialog) dialog);
    }

    /**
     * Always builds a new content, using the caller's title and the registered title for the type.
     */
    private ReminderContent<ZMDialogFragment> buildFragmentContentWithTitle(IReminderHelper.ReminderType reminderType, ZMDialogFragment dialogFragment, String title) {
        String storedTitle = ZoomStringUtils.safeString(this.titlesByType.get(reminderType));
        boolean blocking = reminderType == IReminderHelper.ReminderType.TYPE_WEBINAR_AS_PANELIST_JOIN || reminderType == IReminderHelper.ReminderType.TYPE_TERMS_OF_SERVICE;
        return new ReminderContent<>(reminderType, title, storedTitle, blocking, dialogFragment);
    }

    /**
     * Codes 0 to 17 map to types in declaration order, so 14 gives TYPE_MULTI_DISCLAIMER and 16
     * gives TYPE_COMMON_DISCLAIMER. Any other code, such as 20, returns null.
     */
    private IReminderHelper.ReminderType toReminderType(int type) {
        ZoomLog.info(TAG, "getDisclaimerType  for type: " + type);
        IReminderHelper.ReminderType reminderType = null;
        if (type == 0) {
            reminderType = IReminderHelper.ReminderType.TYPE_LOGIN_REQUIRED;
        } else if (type == 1) {
            reminderType = IReminderHelper.ReminderType.TYPE_START_OR_JOIN_MEETING;
        } else if (type == 2) {
            reminderType = IReminderHelper.ReminderType.TYPE_RECORD_REMINDER;
        } else if (type == 3) {
            reminderType = IReminderHelper.ReminderType.TYPE_RECORD_DISCLAIMER;
        } else if (type == 4) {
            reminderType = IReminderHelper.ReminderType.TYPE_LIVE_STREAM_DISCLAIMER;
        } else if (type == 5) {
            reminderType = IReminderHelper.ReminderType.TYPE_ARCHIVE_DISCLAIMER;
        } else if (type == 6) {
            reminderType = IReminderHelper.ReminderType.TYPE_WEBINAR_AS_PANELIST_JOIN;
        } else if (type == 7) {
            reminderType = IReminderHelper.ReminderType.TYPE_TERMS_OF_SERVICE;
        } else if (type == 8) {
            reminderType = IReminderHelper.ReminderType.TYPE_SMART_SUMMARY_DISCLAIMER;
        } else if (type == 9) {
            reminderType = IReminderHelper.ReminderType.TYPE_QUERY_DISCLAIMER;
        } else if (type == 10) {
            reminderType = IReminderHelper.ReminderType.TYPE_WEBINAR_ATTENDEE_PROMOTE_REMINDER;
        } else if (type == 11) {
            reminderType = IReminderHelper.ReminderType.TYPE_JOIN_PRIVATE_MODE_MEETING_REMINDER;
        } else if (type == 12) {
            reminderType = IReminderHelper.ReminderType.TYPE_AI_COMPANION_PLUS_DISCLAIMER;
        } else if (type == 13) {
            reminderType = IReminderHelper.ReminderType.TYPE_ClOSE_CAPTION_DISCLAIMER;
        } else if (type == 14) {
            reminderType = IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER;
        } else if (type == 15) {
            reminderType = IReminderHelper.ReminderType.TYPE_JOIN_MEETING_CONNECTOR_AS_GUEST_REMINDER;
        } else if (type == 16) {
            reminderType = IReminderHelper.ReminderType.TYPE_COMMON_DISCLAIMER;
        } else if (type == 17) {
            reminderType = IReminderHelper.ReminderType.TYPE_CUSTOM_AI_COMPANION_DISCLAIMER;
        }
        return reminderType;
    }

    /**
     * Builds one type per message in the same order, and collects the non-empty ids of info
     * messages into a set, which drops duplicates. For example, [RecordReminderMessage, info with
     * id x, info with id x] gives types [RECORD_REMINDER, COMMON_DISCLAIMER, COMMON_DISCLAIMER]
     * and ids {x}. The content is stored by type and always announced.
     */
    public void showMultiReminder(Fragment fragment, List<DisclaimerMessage> messages, String title, String content) {
        IReminderHelper.ReminderType reminderType = IReminderHelper.ReminderType.TYPE_MULTI_DISCLAIMER;
        List<IReminderHelper.ReminderType> reminderTypes = new ArrayList<>();
        Set<String> disclaimerIds = new HashSet<>();
        for (DisclaimerMessage disclaimerMessage : messages) {
            reminderTypes.add(messageToReminderType(disclaimerMessage));
            if (disclaimerMessage instanceof DisclaimerMessage.DisclaimerInfoMessage) {
                ConfAppProtos.CmmDisclaimerInfo disclaimerInfo = ((DisclaimerMessage.DisclaimerInfoMessage) disclaimerMessage).getDisclaimerInfo();
                if (disclaimerInfo != null && !ZoomStringUtils.isEmptyOrNull(disclaimerInfo.getDisclaimerId())) {
                    disclaimerIds.add(disclaimerInfo.getDisclaimerId());
                }
            }
        }
        showContent(reminderType, buildFragmentContent(reminderType, reminderTypes, title, content, fragment, disclaimerIds), "");
    }

    /**
     * Compares the singleton messages by identity and treats any DisclaimerInfoMessage as a common
     * disclaimer. Any other message gives null, which ends up in the type list.
     */
    private IReminderHelper.ReminderType messageToReminderType(DisclaimerMessage disclaimerMessage) {
        ZoomLog.error(TAG, "getDisclaimerType  by message: " + disclaimerMessage);
        if (disclaimerMessage == DisclaimerMessage.RecordReminderMessage.INSTANCE) {
            return IReminderHelper.ReminderType.TYPE_RECORD_REMINDER;
        }
        if (disclaimerMessage == DisclaimerMessage.LiveStreamMessage.INSTANCE) {
            return IReminderHelper.ReminderType.TYPE_LIVE_STREAM_DISCLAIMER;
        }
        if (disclaimerMessage == DisclaimerMessage.ClosedCaptionMessage.INSTANCE) {
            return IReminderHelper.ReminderType.TYPE_ClOSE_CAPTION_DISCLAIMER;
        }
        if (disclaimerMessage == DisclaimerMessage.SmartSummaryMessage.INSTANCE) {
            return IReminderHelper.ReminderType.TYPE_SMART_SUMMARY_DISCLAIMER;
        }
        if (disclaimerMessage == DisclaimerMessage.QueryMessage.INSTANCE) {
            return IReminderHelper.ReminderType.TYPE_QUERY_DISCLAIMER;
        }
        if (disclaimerMessage instanceof DisclaimerMessage.DisclaimerInfoMessage) {
            return IReminderHelper.ReminderType.TYPE_COMMON_DISCLAIMER;
        }
        return null;
    }
}
