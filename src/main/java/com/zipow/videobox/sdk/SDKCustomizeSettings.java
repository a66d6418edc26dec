/*
 * A process-wide singleton holding one public context field, which is null until set.
 */
package com.zipow.videobox.sdk;

import android.content.Context;

/** What the SDK user customizes. */
public class SDKCustomizeSettings {
    private static final SDKCustomizeSettings instance = new SDKCustomizeSettings();
    /** Where disclaimers show while the SDK holds no activity of its own. */
    public Context disclaimerContext;

    public static SDKCustomizeSettings getInstance() {
        return instance;
    }
}
