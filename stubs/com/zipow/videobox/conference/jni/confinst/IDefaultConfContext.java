package com.zipow.videobox.conference.jni.confinst;

import com.zipow.videobox.confapp.CustomizeInfo;

/** Stand-in for the meeting engine's default conference context (native): live-stream texts set by the host's part. */
public class IDefaultConfContext {
    public CustomizeInfo customizedLiveStreamDisclaimer;
    public CustomizeInfo liveStreamDisclaimer;

    public CustomizeInfo getCustomizedLiveStreamDisclaimer() {
        return customizedLiveStreamDisclaimer;
    }

    public CustomizeInfo getLiveStreamDisclaimer() {
        return liveStreamDisclaimer;
    }
}
