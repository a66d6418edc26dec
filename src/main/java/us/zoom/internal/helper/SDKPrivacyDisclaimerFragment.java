package us.zoom.internal.helper;

import androidx.fragment.app.Fragment;

/** The SDK's own privacy disclaimer screen, found by its class name as tag. */
public class SDKPrivacyDisclaimerFragment extends Fragment {
}
