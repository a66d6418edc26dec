package us.zoom.internal.helper;

import com.zipow.videobox.fragment.PrivacyDisclaimerFragment;

/**
 * The SDK's own privacy disclaimer screen (sign-in required, customized meeting UI), found by its
 * class name as tag; its buttons work as the meeting's.
 */
public class SDKPrivacyDisclaimerFragment extends PrivacyDisclaimerFragment {
}
