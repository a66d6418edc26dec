package com.zipow.videobox.conference.helper;

/** Stand-in for the meeting engine's recording state (native): set by the host's part. */
public class ConfRecordingHelper {
    public static boolean cloudRecording;
    public static boolean smartRecording;

    public static boolean isCloudRecording() {
        return cloudRecording;
    }

    public static boolean isSmartRecording() {
        return smartRecording;
    }
}
