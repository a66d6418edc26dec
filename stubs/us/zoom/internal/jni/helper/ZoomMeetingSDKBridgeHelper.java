package us.zoom.internal.jni.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.zoom.confapp.SDKCmmConfStatus;

/**
 * Stand-in for the meeting engine's bridge (native): the conference status that the host's part
 * sets, and each API call reported to it as "api errorOrdinal" in apiCalls.
 */
public class ZoomMeetingSDKBridgeHelper {
    private static final ZoomMeetingSDKBridgeHelper instance = new ZoomMeetingSDKBridgeHelper();
    public SDKCmmConfStatus confStatus;
    public final List<String> apiCalls = new CopyOnWriteArrayList<>();

    public static ZoomMeetingSDKBridgeHelper getInstance() {
        return instance;
    }

    public SDKCmmConfStatus getConfStatus() {
        return confStatus;
    }

    public void reportApiCall(String tag, String apiName, int error) {
        apiCalls.add(apiName + " " + error);
    }
}
