/*
 * A singleton that holds at most one listener. Each notify method forwards to that listener and
 * does nothing when none is set.
 */
package com.zipow.videobox.sdk;

/** Tells the SDK user's own meeting UI of the disclaimers that the SDK does not show itself. */
public class SDKDisclaimerNotifier {
    public interface Listener {
        void onRecordingDisclaimer();

        void onCustomizedAIDisclaimer();
    }

    private static final SDKDisclaimerNotifier instance = new SDKDisclaimerNotifier();
    private Listener listener;

    public static SDKDisclaimerNotifier getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener; passing null stops all notifications.
        this.listener = listener;
    }

    public void notifyRecordingDisclaimer() {
        if (listener != null) {
            listener.onRecordingDisclaimer();
        }
    }

    public void notifyCustomizedAIDisclaimer() {
        if (listener != null) {
            listener.onCustomizedAIDisclaimer();
        }
    }
}
