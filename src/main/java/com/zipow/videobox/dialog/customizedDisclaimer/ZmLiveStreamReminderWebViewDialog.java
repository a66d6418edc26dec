/*
 * Inflates the live-stream reminder layout as a dialog fragment and wires its two buttons; the
 * fragment keeps no state of its own.
 */
package com.zipow.videobox.dialog.customizedDisclaimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.internal.helper.DisclaimerDialogHelper;
import us.zoom.uicommon.fragment.ZMDialogFragment;
import us.zoom.videomeetings.R;

/**
 * The account's own live-stream reminder; answered through its accept and cancel buttons. Accept
 * closes it; cancel leaves the meeting and closes it.
 */
public class ZmLiveStreamReminderWebViewDialog extends ZMDialogFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_live_stream_reminder, container, false);
        // Accept only dismisses; nothing is recorded.
        view.findViewById(R.id.btnAccept).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            // leaveMeeting is called first and the dialog is dismissed afterwards, so it closes
            // whatever leaving does.
            DisclaimerDialogHelper.leaveMeeting();
            dismiss();
        });
        return view;
    }
}
