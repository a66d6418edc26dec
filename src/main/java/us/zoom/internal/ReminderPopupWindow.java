/*
 * Shows a non-focusable banner popup of meeting disclaimers drawn from an advisory view model,
 * with an optional detail dialog and an OK button that confirms them. updateUI reads the view
 * model's message and disclaimer states and fills in the title. It then toggles the info icon and
 * checkbox, shows the window on the activity's root view, opens or refreshes the detail dialog,
 * and reports the shown disclaimers to the reminder helper. The detail dialog is held only through
 * a weak reference that its dismiss listener clears, and showDetailDialog opens a new one only
 * while no reference is held. Both the banner button and the dialog's positive button go through
 * onOkClick, which sends a confirmation intent and closes the dialog and window, but only after
 * updateUI has stored a view model.
 */
package us.zoom.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.sdk.SDKDimensionUIType;
import com.zipow.videobox.sdk.SdkDimensionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import us.zoom.internal.impl.ConfSdkHolder;
import us.zoom.internal.jni.helper.ZoomMeetingSDKReminderHelper;
import us.zoom.libtools.utils.ZoomStringUtils;
import us.zoom.core.helper.ZoomLog;
import us.zoom.meeting.advisory.data.message.CurrentDisclaimerMessage;
import us.zoom.meeting.advisory.data.message.DisclaimerMessage;
import us.zoom.meeting.advisory.intent.DisclaimerIntent;
import us.zoom.meeting.advisory.state.AdvisoryDisclaimerState;
import us.zoom.meeting.advisory.state.AdvisoryMessageState;
import us.zoom.meeting.advisory.viewmodel.AdvisoryMessageCenterViewModel;
import us.zoom.sdk.DisclaimerBannerConfig;
import us.zoom.uicommon.dialog.ZoomAlertDialog;
import us.zoom.videomeetings.R;

public class ReminderPopupWindow extends PopupWindow {

        /**
         * Used to inflate the layout, resolve resources and build the detail dialog; showWindow
         * displays nothing unless it is an Activity.
         */
        private Context context;
        private final String logTag = "DisclaimerPopWindow";

        ImageView infoIcon;
        View container;
        Button okButton;
        TextView titleView;
        CheckBox optionCheckBox;
        /**
         * Null when no detail dialog has been opened or the last one was dismissed; a non-null
         * value stops showDetailDialog from creating another dialog.
         */
        private WeakReference<Dialog> detailDialogRef;
        /**
         * Taken from the SDK holder once at construction; the cast throws ClassCastException if
         * the holder returns a different implementation, and notifyMultiDisclaimerShow skips
         * reporting when it is null.
         */
        private ReminderHelperImpl reminderHelper;
        /**
         * Set only by updateUI; until then onOkClick just logs and leaves the window open.
         */
        private AdvisoryMessageCenterViewModel viewModel;

        /**
         * Sets up the helper and context before initView, because initView needs the context to
         * inflate the layout and read display metrics.
         */
        public ReminderPopupWindow(Context context) {
            super(context);
            this.reminderHelper = (ReminderHelperImpl) ConfSdkHolder.getInstance().getReminderHelper();
            this.context = context;
            initView();
        }

    private void initView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.disclaimer_message_view_layout, null);
        setContentView(view);
        container = view.findViewById(R.id.disclaimerContainer);
        titleView  = view.findViewById(R.id.title);
        infoIcon = view.findViewById(R.id.infoIcon);
        optionCheckBox = view.findViewById(R.id.option);
        okButton = view.findViewById(R.id.okButton);

        // Passes the checkbox's current state so the confirmation carries whatever option the user
        // ticked on the banner.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOkClick(optionCheckBox.isChecked());
            }
        });

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed width is given in dp and converted with the screen density: for example, at
        // density 2.0 the 372 dp become 744 pixels.
        int widthInDp = 372;
        int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, context.getResources().getDisplayMetrics());
        setWidth(widthInPixels);
        // A non-focusable popup does not take key focus, so the activity underneath keeps
        // receiving input while the banner is shown.
        setFocusable(false);

        // A banner config supplied by the host replaces the default background drawable on the
        // container.
        DisclaimerBannerConfig disclaimerBannerConfig = DisclaimerBannerHelper.getBannerConfig();

        Drawable background = ResourcesCompat.getDrawable(context.getResources(), R.drawable.disclaimer_background, null);
        if (disclaimerBannerConfig != null) {
            background = disclaimerBannerConfig.getBannerBackground();
        }
        container.setBackground(background);
        // The popup's own background is transparent, so only the container's background is visible
        // around the content.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setOutsideTouchable(false);

            // Lets the SDK dimension manager adjust the inflated view for the disclaimer-window UI
            // type after the default size and background are set.
            SdkDimensionManager.getInstance().applyDimension(SDKDimensionUIType.SDK_DIMENSION_UI_TYPE_DISCLAIMER_WINDOW, view);

        }

        /**
         * Anchors to the activity's decor root view; with a non-Activity context it only logs and
         * the banner stays hidden.
         */
        private void showWindow() {
            if (!(context instanceof Activity)) {
                ZoomLog.error(logTag, "showWindow, mContext = " + this.context);
                return;
            }
            showAt(((Activity) context).getWindow().getDecorView().getRootView());
        }

    /**
     * Returns without showing or dismissing anything if the view model, either state, or either
     * message list is missing or empty, so an already open banner keeps its old text. isMulti is
     * forwarded to the reminder helper as its notify flag.
     */
    public void updateUI(AdvisoryMessageCenterViewModel viewModel, boolean showDetailDialog,boolean isMulti) {
        if (viewModel == null) {
            ZoomLog.info(logTag, "updateUI, viewModel is null");
            return;
        }
        // Stored before the state checks, so onOkClick can send its intent even when a later check
        // returns early.
        this.viewModel = viewModel;
        AdvisoryMessageState state = viewModel.getMessageState().getValue();
        if (state == null) {
            return;
        }
        AdvisoryDisclaimerState disclaimerState = viewModel.getDisclaimerState().getValue();
        if (disclaimerState == null) {
            return;
        }
        List<DisclaimerMessage> msgList = disclaimerState.getMessageList();
        if (msgList.size() == 0) {
            ZoomLog.info(logTag, "updateAndShow, msgList is null ");
            return;
        }
        List<CurrentDisclaimerMessage> currentMessageList = state.getCurrentMessageList();
        if (currentMessageList.size() == 0) {
            ZoomLog.info(logTag, "updateAndShow, currentMessageList is null ");
            return;
        }

        // Empty defaults stay in place when the view model gives no title and content pair.
        String title = "";
        String content = "";
        Pair<String, String> titleAndContent = viewModel.getTitleAndContent(currentMessageList);
        if (titleAndContent != null) {
            title = ZoomStringUtils.safeString(titleAndContent.getFirst());
            content = ZoomStringUtils.safeString(titleAndContent.getSecond());
        }

        titleView.setText(title);

        // Copied into final locals because title and content are reassigned above, and the
        // anonymous click listener can only capture effectively final variables.
        final String titleText = title;
        final String contentText = content;
        // With no content there is nothing to show in detail, so the info icon is hidden and
        // tapping the title does nothing; otherwise a tap opens the detail dialog with this text.
        if (ZoomStringUtils.isEmpty(content)) {
            infoIcon.setVisibility(View.GONE);
            titleView.setOnClickListener(null);
        } else {
            infoIcon.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailDialog(context, titleText, contentText, viewModel);
                }
            });
        }

        // The checkbox is shown only when the native reminder helper reports the option as
        // enabled.
        boolean showCheckBox = ZoomMeetingSDKReminderHelper.getInstance().isOptionEnabled();
        optionCheckBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);

        showWindow();

        // showDetailDialog opens a dialog only if none is held. updateDetailDialog then writes the
        // new title and content into whichever dialog is held, so a dialog opened by an earlier
        // call shows the latest text.
        if (showDetailDialog) showDetailDialog(context, title, content, viewModel);
        updateDetailDialog(title, content);
        // Reports the full disclaimer list together with the text actually shown.
        notifyMultiDisclaimerShow(msgList, title, content,isMulti);
    }

    /**
     * Closes the detail dialog before the popup, so no dialog is left open once the banner is
     * gone.
     */
    public void dismissWindow() {
        dismissDetailDialog();
        dismiss();
    }

    /**
     * False when no reference is held, when the dialog has been garbage collected, or when it is
     * no longer showing.
     */
    public boolean isDetailDialogShowing() {
        Dialog dialog = detailDialogRef != null ? detailDialogRef.get() : null;
        boolean showing = dialog != null && dialog.isShowing();
        ZoomLog.info(logTag, "isDisclaimerDetailDialogShowing = " + showing);
        return showing;
    }

    /**
     * Title and content are fixed when the dialog is built; later text changes reach it only
     * through updateDetailDialog.
     */
    private void showDetailDialog(Context context, String title, String content, AdvisoryMessageCenterViewModel viewModel) {
        if (detailDialogRef == null) {
            ZoomLog.info(logTag, "showDisclaimerDetailDialog, title = " + title + ", content = " + content);
            ZoomAlertDialog.ZoomAlertDialogBuilder builder = new ZoomAlertDialog.ZoomAlertDialogBuilder(context);
            builder.setTitle(title);
            builder.setMessage(content);

            // The positive button confirms with the banner checkbox's state, the same path as the
            // banner's OK button.
            builder.setPositiveButton(getOkButtonText(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOkClick(optionCheckBox.isChecked());
                }
            });

            ZoomAlertDialog dialog = builder.create();
            // Clearing the reference on any dismissal, including cancel or an outside touch, lets
            // a later call open a fresh dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    detailDialogRef = null;
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Stored only after show(), and weakly, so this window does not keep the dialog alive
            // by itself.
            detailDialogRef = new WeakReference<>(dialog);
        }
    }

    private void updateDetailDialog(String title, String content) {
        if (detailDialogRef == null) {
            return;
        }

        // The cast holds because showDetailDialog is the only place the reference is set, and it
        // always wraps a ZoomAlertDialog.
        ZoomAlertDialog dialog = (ZoomAlertDialog) detailDialogRef.get();
        if (dialog == null) {
            ZoomLog.info(logTag, "updateDisclaimerDetailDialog, disclaimerDetailDialog is null ");
            return;
        }
        dialog.updateTitle(title);
        dialog.updateMessage(content);
    }

    /**
     * Clears the reference here as well as in the dismiss listener, so the window sees no dialog
     * right after this returns.
     */
    private void dismissDetailDialog() {
        if (detailDialogRef == null) {
            return;
        }
        Dialog dialog = detailDialogRef.get();
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        detailDialogRef = null;
    }

    private static String getOkButtonText(Context context) {
        return context.getString(R.string.zm_btn_ok);
    }

    /**
     * The configured position is used only when both coordinates are non-negative: for example,
     * (20, 100) places the banner's top-start corner at offset 20, 100, while (-1, 100), or no
     * config at all, centres it.
     */
    public void showAt(View parent) {
        DisclaimerBannerConfig disclaimerBannerConfig = DisclaimerBannerHelper.getBannerConfig();
        int x = -1;
        int y = -1;
        if (disclaimerBannerConfig != null) {
            x = disclaimerBannerConfig.getPositionX();
            y = disclaimerBannerConfig.getPositionY();
        }

        if (x >= 0 && y >= 0) {
            showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Builds a type list with one entry per message, in message order, with -1 for unmapped kinds.
     * It also collects the non-empty disclaimer IDs of info messages into a set, which drops
     * duplicates, and hands everything to the helper with this window and the notify flag.
     */
    private void notifyMultiDisclaimerShow(List<DisclaimerMessage> msgList, String title, String content,boolean notify) {
        ZoomLog.info(logTag, "onMultiDisclaimerPopWindowShow, msgList = " + msgList + ", title = " + title + ", content = " + content);
        if (reminderHelper != null) {
            List<Integer> typeList = new ArrayList<>();
            Set<String> disclaimerIds = new HashSet<>();
            for (DisclaimerMessage disclaimerMessage : msgList) {
                typeList.add(getSdkConstantsType(disclaimerMessage));

                if (disclaimerMessage instanceof DisclaimerMessage.DisclaimerInfoMessage) {
                    ConfAppProtos.CmmDisclaimerInfo disclaimerInfo = ((DisclaimerMessage.DisclaimerInfoMessage) disclaimerMessage).getDisclaimerInfo();
                    if (disclaimerInfo != null && !ZoomStringUtils.isEmpty(disclaimerInfo.getDisclaimerId())) {
                        disclaimerIds.add(disclaimerInfo.getDisclaimerId());
                    }
                }
            }
            reminderHelper.showPopupReminder(14, typeList, title, content, this,notify, disclaimerIds);
        }
    }

    // Maps a disclaimer message to the SDK reminder type reported to the host; -1 if unmapped.
    private int getSdkConstantsType(DisclaimerMessage message) {
        // The first matching instanceof check decides the type: for example, a LiveStreamMessage
        // yields 4.
        ZoomLog.info(logTag, "getSDKConstantsType,  DisclaimerMessage is : " + message);
        int sdkConstantsType = -1;
        if (message instanceof DisclaimerMessage.RecordReminderMessage) sdkConstantsType = 2;
        else if (message instanceof DisclaimerMessage.LiveStreamMessage) sdkConstantsType = 4;
        else if (message instanceof DisclaimerMessage.ClosedCaptionMessage) sdkConstantsType = 13;
        else if (message instanceof DisclaimerMessage.SmartSummaryMessage) sdkConstantsType = 8;
        else if (message instanceof DisclaimerMessage.QueryMessage) sdkConstantsType = 9;
        else if (message instanceof DisclaimerMessage.DisclaimerInfoMessage) sdkConstantsType = 16;
        return sdkConstantsType;
    }

    /**
     * Sends the confirmed intent with the option state, then closes the dialog before the popup,
     * in the same order as dismissWindow.
     */
    public void onOkClick(boolean isChecked) {
        if (viewModel != null) {
            ZoomLog.info(logTag, "onOKBtnClick, this = " + this);
            DisclaimerIntent.SetDisclaimerConfirmedIntent intent = new DisclaimerIntent.SetDisclaimerConfirmedIntent(isChecked);
            viewModel.sendIntent(intent);
            dismissDetailDialog();
            dismiss();
        } else {
            ZoomLog.info(logTag, "onOKBtnClick, mViewModel is null!");
        }
    }

}
