package us.zoom.internal.jni.helper;

import com.zipow.videobox.confapp.CmmUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the meeting engine's participant list (native): the users the host's part adds. */
public class ZoomMeetingSDKParticipantHelper {
    private static final ZoomMeetingSDKParticipantHelper instance = new ZoomMeetingSDKParticipantHelper();
    public final Map<Long, CmmUser> users = new ConcurrentHashMap<>();

    public static ZoomMeetingSDKParticipantHelper getInstance() {
        return instance;
    }

    public CmmUser getUserById(long userId) {
        return users.get(userId);
    }
}
