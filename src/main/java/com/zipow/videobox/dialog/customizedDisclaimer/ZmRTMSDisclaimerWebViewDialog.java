package com.zipow.videobox.dialog.customizedDisclaimer;

import us.zoom.uicommon.fragment.ZMDialogFragment;

/** The real-time media streaming disclaimer; answered through its alert dialog. */
public class ZmRTMSDisclaimerWebViewDialog extends ZMDialogFragment {
}
