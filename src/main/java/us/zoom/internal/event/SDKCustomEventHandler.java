/*
 * Keeps one process-wide list of listeners for disclaimer and reminder events and forwards each
 * event, which has no arguments, to every listener in registration order. Each event has its own
 * method in the listener interface and a forwarding method here.
 * SimpleSDKCustomEventHandlerListener gives every event an empty body, so a listener overrides
 * only those it shows. A listener stays registered, and so held, until removeListener.
 */
package us.zoom.internal.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fans the engine's disclaimer and reminder events out to each registered listener. */
public class SDKCustomEventHandler {
    private static final SDKCustomEventHandler instance = new SDKCustomEventHandler();
    /**
     * Copy-on-write, so each delivery walks the list as it was when the event arrived, and a
     * listener that removes itself during an event does not disturb the loop; every add or remove
     * copies the whole list.
     */
    private final List<ISDKCustomEventHandlerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A new event needs a method here, an empty one in the simple listener and a forwarding method
     * below; a class that implements this interface directly must implement all twelve.
     */
    public interface ISDKCustomEventHandlerListener {
        void onRecordingReminder();

        void onRecordingDisclaimer();

        void onArchiveDisclaimer();

        void onLiveStreamDisclaimer();

        void onAttendeePromoteReminder();

        void onJoinWebinarAsPanelistDisclaimer();

        void onQueryDisclaimer();

        void onSmartSummaryDisclaimer();

        void onViewBOActivityDisclaimer();

        void onCustomizedAIDisclaimer();

        void onJoinMeetingConnectorDisclaimer();

        void onJoinMeetingPrivateModeDisclaimer();
    }

    /** Ignores every event; subclasses override those they act on. */
    public static class SimpleSDKCustomEventHandlerListener implements ISDKCustomEventHandlerListener {
        @Override
        public void onRecordingReminder() {
        }

        @Override
        public void onRecordingDisclaimer() {
        }

        @Override
        public void onArchiveDisclaimer() {
        }

        @Override
        public void onLiveStreamDisclaimer() {
        }

        @Override
        public void onAttendeePromoteReminder() {
        }

        @Override
        public void onJoinWebinarAsPanelistDisclaimer() {
        }

        @Override
        public void onQueryDisclaimer() {
        }

        @Override
        public void onSmartSummaryDisclaimer() {
        }

        @Override
        public void onViewBOActivityDisclaimer() {
        }

        @Override
        public void onCustomizedAIDisclaimer() {
        }

        @Override
        public void onJoinMeetingConnectorDisclaimer() {
        }

        @Override
        public void onJoinMeetingPrivateModeDisclaimer() {
        }
    }

    public static SDKCustomEventHandler getInstance() {
        return instance;
    }

    public void addListener(ISDKCustomEventHandlerListener listener) {
        // The equality check makes a second add of the same listener a no-op, so no listener is
        // called twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISDKCustomEventHandlerListener listener) {
        // Only one equal entry is removed, and since add allows only one, that removes the
        // listener fully.
        listeners.remove(listener);
    }

    public void onRecordingReminder() {
        // An exception from one listener stops delivery to the listeners after it and reaches the
        // caller.
        listeners.forEach(ISDKCustomEventHandlerListener::onRecordingReminder);
    }

    public void onRecordingDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onRecordingDisclaimer);
    }

    public void onArchiveDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onArchiveDisclaimer);
    }

    public void onLiveStreamDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onLiveStreamDisclaimer);
    }

    public void onAttendeePromoteReminder() {
        listeners.forEach(ISDKCustomEventHandlerListener::onAttendeePromoteReminder);
    }

    public void onJoinWebinarAsPanelistDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onJoinWebinarAsPanelistDisclaimer);
    }

    public void onQueryDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onQueryDisclaimer);
    }

    public void onSmartSummaryDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onSmartSummaryDisclaimer);
    }

    public void onViewBOActivityDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onViewBOActivityDisclaimer);
    }

    public void onCustomizedAIDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onCustomizedAIDisclaimer);
    }

    public void onJoinMeetingConnectorDisclaimer() {
        listeners.forEach(ISDKCustomEventHandlerListener::onJoinMeetingConnectorDisclaimer);
    }

    public void onJoinMeetingPrivateModeDisclaimer() {
        // With no listeners registered, the event is dropped without any trace.
        listeners.forEach(ISDKCustomEventHandlerListener::onJoinMeetingPrivateModeDisclaimer);
    }
}
