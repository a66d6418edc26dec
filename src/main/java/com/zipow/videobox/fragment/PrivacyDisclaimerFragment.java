/*
 * A plain fragment, not a dialog, that inflates its layout through the Fragment(int) constructor.
 * When the user answers, it removes itself through its parent fragment manager.
 */
package com.zipow.videobox.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.zoom.internal.helper.DisclaimerDialogHelper;
import us.zoom.videomeetings.R;

/**
 * The meeting's privacy disclaimer screen, found by its class name as tag. Agree closes it; cancel
 * leaves the meeting and closes it.
 */
public class PrivacyDisclaimerFragment extends Fragment {
    public PrivacyDisclaimerFragment() {
        super(R.layout.zm_privacy_disclaimer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.btnAgree).setOnClickListener(v -> close());
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            DisclaimerDialogHelper.leaveMeeting();
            close();
        });
    }

    private void close() {
        // commit runs asynchronously, so the fragment is still attached right after close returns.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
