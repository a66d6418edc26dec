package com.zipow.videobox.dialog.customizedDisclaimer;

import us.zoom.uicommon.fragment.ZMDialogFragment;

/** The account's own live-stream reminder; answered through its accept and cancel buttons. */
public class ZmLiveStreamReminderWebViewDialog extends ZMDialogFragment {
}
