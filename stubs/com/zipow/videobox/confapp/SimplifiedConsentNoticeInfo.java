package com.zipow.videobox.confapp;

/** Stand-in for the meeting engine's consent notice (native): whether the user ticked "don't ask again". */
public class SimplifiedConsentNoticeInfo {
    private final boolean dontAskAgainChecked;

    public SimplifiedConsentNoticeInfo(boolean dontAskAgainChecked) {
        this.dontAskAgainChecked = dontAskAgainChecked;
    }

    public boolean isDontAskAgainChecked() {
        return dontAskAgainChecked;
    }
}
