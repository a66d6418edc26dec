package us.zoom.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting engine's in-meeting service (native, not here): the meeting's state
 * that the host's part sets, its listeners, and whether the SDK left the meeting.
 */
public class InMeetingService {
    public boolean webinarMeeting;
    public boolean meetingHost;
    public boolean leftMeeting;
    private final InMeetingWebinarController webinarController = new InMeetingWebinarController();
    private final List<InMeetingServiceListener> listeners = new CopyOnWriteArrayList<>();

    public boolean isWebinarMeeting() {
        return webinarMeeting;
    }

    public boolean isMeetingHost() {
        return meetingHost;
    }

    public InMeetingWebinarController getInMeetingWebinarController() {
        return webinarController;
    }

    public void addListener(InMeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only sets leftMeeting, ignoring end, unlike the Zoom SDK, which leaves the meeting or, for a
     * host passing true, ends it.
     */
    public void leaveCurrentMeeting(boolean end) {
        leftMeeting = true;
    }

    /** The engine's event that the host asks a user to unmute. */
    public void onHostAskUnMute(long userId) {
        for (InMeetingServiceListener listener : listeners) {
            listener.onHostAskUnMute(userId);
        }
    }
}
