/*
 * Builds the disclaimer as a ZoomAlertDialog rather than inflating a custom view.
 */
package com.zipow.videobox.dialog.customizedDisclaimer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.internal.helper.DisclaimerDialogHelper;
import us.zoom.uicommon.dialog.ZoomAlertDialog;
import us.zoom.uicommon.fragment.ZMDialogFragment;
import us.zoom.videomeetings.R;

/**
 * The real-time media streaming disclaimer; answered through its alert dialog. OK closes it; leave
 * leaves the meeting and closes it.
 */
public class ZmRTMSDisclaimerWebViewDialog extends ZMDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new ZoomAlertDialog.ZoomAlertDialogBuilder(requireContext())
                .setPositiveButton(getString(R.string.zm_btn_ok), null)
                .setNegativeButton(getString(R.string.zm_disclaimer_leave), (dialog, which) -> DisclaimerDialogHelper.leaveMeeting())
                .create();
    }
}
