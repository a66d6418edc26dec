/*
 * Keeps one process-wide copy-on-write list of caption listeners and forwards the single
 * captions-disclaimer event to each of them in registration order. add skips a listener that is
 * already present, and remove drops it.
 */
package us.zoom.internal.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fans the engine's caption (live transcription) events out to each registered listener. */
public class SDKLTTTextSinkEventHandler {
    private static final SDKLTTTextSinkEventHandler instance = new SDKLTTTextSinkEventHandler();
    private final List<ISDKLTTTextSinkEventListener> listeners = new CopyOnWriteArrayList<>();

    public interface ISDKLTTTextSinkEventListener {
        void onCaptionsEnabledDisclaimerShow();
    }

    /** Ignores every event; subclasses override those they act on. */
    public static class SimpleSDKLTTTextSinkEventListener implements ISDKLTTTextSinkEventListener {
        @Override
        public void onCaptionsEnabledDisclaimerShow() {
        }
    }

    /**
     * The one instance that all callers share.
     */
    public static SDKLTTTextSinkEventHandler getInstance() {
        return instance;
    }

    public void addListener(ISDKLTTTextSinkEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISDKLTTTextSinkEventListener listener) {
        listeners.remove(listener);
    }

    public void onCaptionsEnabledDisclaimerShow() {
        // Runs on the caller's thread; every listener is called before this returns.
        listeners.forEach(ISDKLTTTextSinkEventListener::onCaptionsEnabledDisclaimerShow);
    }
}
