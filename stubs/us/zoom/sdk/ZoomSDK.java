package us.zoom.sdk;

/**
 * Stand-in for the SDK's entry point into the meeting engine (native, not here): holds the
 * in-meeting service that the host's part sets while a meeting runs.
 */
public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    /** Null outside a meeting. */
    public InMeetingService inMeetingService;

    public static ZoomSDK getInstance() {
        return instance;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }
}
