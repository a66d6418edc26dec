package com.zipow.videobox.fragment;

import androidx.fragment.app.Fragment;

/** The meeting's privacy disclaimer screen, found by its class name as tag. */
public class PrivacyDisclaimerFragment extends Fragment {
}
