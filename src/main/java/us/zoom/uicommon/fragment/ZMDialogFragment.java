package us.zoom.uicommon.fragment;

import androidx.fragment.app.DialogFragment;

/** Base of the SDK's dialog fragments. */
public class ZMDialogFragment extends DialogFragment {
}
