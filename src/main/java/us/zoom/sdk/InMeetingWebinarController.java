/*
 * Keeps a duplicate-free listener list and fans webinar events out to it. The copy-on-write list
 * lets add, remove and fan-out run on different threads; a fan-out walks the snapshot taken when
 * it began, so a listener removed meanwhile may still get that event.
 */
package us.zoom.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The webinar's listeners; the engine fans its webinar events out through it. */
public class InMeetingWebinarController {
    public interface InMeetingWebinarListener {
        void onDisallowPanelistStartVideoNotification();

        void onAllowPanelistStartVideoNotification();

        void onAllowAttendeeChatResult();

        void onDisallowAttendeeChatResult();

        void onPromptAttendee2PanelistResult(long userId);

        void onDepromptPanelist2AttendeeResult(long userId);

        void onAttendeeAudioStatusNotification(long userId, boolean isMuted, boolean isTalk);

        void onAttendeePromoteConfirmResult(boolean isConfirm, long userId);

        void onSelfAllowTalkNotification();

        void onSelfDisallowTalkNotification();

        void onAllowWebinarReactionStatusChanged(boolean allow);

        void onAllowAttendeeViewTheParticipantCountStatusChanged(boolean allow);

        void onAllowAttendeeRaiseHandStatusChanged(boolean allow);
    }

    private final List<InMeetingWebinarListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(InMeetingWebinarListener listener) {
        // Duplicates are found by equals, so a listener added twice is still called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingWebinarListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /** The host let this attendee talk. */
    public void onSelfAllowTalkNotification() {
        // Listeners are called in the order they were added.
        listeners.forEach(InMeetingWebinarListener::onSelfAllowTalkNotification);
    }
}
