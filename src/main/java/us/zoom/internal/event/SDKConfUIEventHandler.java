/*
 * Keeps one process-wide list of conference UI listeners and forwards each engine event to all of
 * them in registration order. Listeners add and remove themselves, and SimpleSDKConfUIListener
 * lets them override only the events they need. The boolean answers of the status callbacks are
 * not collected: every listener is called, whatever the others return.
 */
package us.zoom.internal.event;

import com.zipow.videobox.confapp.ConfAppProtos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fans the engine's conference UI events out to each registered listener. */
public class SDKConfUIEventHandler {
    private static final SDKConfUIEventHandler instance = new SDKConfUIEventHandler();
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being delivered;
     * that delivery still reaches the listeners that were present when it started.
     */
    private final List<ISDKConfUIListener> listeners = new CopyOnWriteArrayList<>();

    public interface ISDKConfUIListener {
        void onCommonDiclaimerReceived(ConfAppProtos.CommonDisclaimerReceivedProto cds);

        void onUserConfirmTosPrivacy(String title, String text);

        /** True when the listener handled the status. */
        boolean onUserStatusChanged(int status, long userId, int nAttendeeAction);

        /** True when the listener handled the status. */
        boolean onConfStatusChanged2(int status, long param);
    }

    /** Ignores every event; subclasses override those they act on. */
    public static class SimpleSDKConfUIListener implements ISDKConfUIListener {
        @Override
        public void onCommonDiclaimerReceived(ConfAppProtos.CommonDisclaimerReceivedProto cds) {
        }

        @Override
        public void onUserConfirmTosPrivacy(String title, String text) {
        }

        @Override
        public boolean onUserStatusChanged(int status, long userId, int nAttendeeAction) {
            // False reports the status as not handled.
            return false;
        }

        @Override
        public boolean onConfStatusChanged2(int status, long param) {
            return false;
        }
    }

    public static SDKConfUIEventHandler getInstance() {
        return instance;
    }

    public void addListener(ISDKConfUIListener listener) {
        // A listener that is already present, judged by equals, is not added again, so it gets
        // each event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISDKConfUIListener listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    public void onCommonDiclaimerReceived(ConfAppProtos.CommonDisclaimerReceivedProto cds) {
        listeners.forEach(listener -> listener.onCommonDiclaimerReceived(cds));
    }

    public void onUserConfirmTosPrivacy(String title, String text) {
        listeners.forEach(listener -> listener.onUserConfirmTosPrivacy(title, text));
    }

    public void onUserStatusChanged(int status, long userId, int nAttendeeAction) {
        listeners.forEach(listener -> listener.onUserStatusChanged(status, userId, nAttendeeAction));
    }

    public void onConfStatusChanged2(int status, long param) {
        // Each listener runs on the caller's thread before this returns, and a listener that
        // throws stops delivery to those after it.
        listeners.forEach(listener -> listener.onConfStatusChanged2(status, param));
    }
}
