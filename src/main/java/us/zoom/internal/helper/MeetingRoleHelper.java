package us.zoom.internal.helper;

import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.ZoomSDK;

/** The user's role in the running meeting; outside a meeting neither holds. */
public class MeetingRoleHelper {
    public static boolean isHost() {
        InMeetingService service = ZoomSDK.getInstance().getInMeetingService();
        return service != null && service.isMeetingHost();
    }

    public static boolean isWebinar() {
        InMeetingService service = ZoomSDK.getInstance().getInMeetingService();
        return service != null && service.isWebinarMeeting();
    }
}
