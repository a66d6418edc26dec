package com.zipow.videobox.confapp.meeting.datahelper;

/** Stand-in for the meeting engine's shared meeting storage (native): keeps what the SDK stores in it. */
public class ConfMultiInstStorageManagerForJava {
    private static final SharedStorage sharedStorage = new SharedStorage();

    public static SharedStorage getSharedStorage() {
        return sharedStorage;
    }

    public static class SharedStorage {
        public boolean transcriptionLegelNoticeConfirmed;

        public void setTranscriptionLegelNoticeConfirmed(boolean confirmed) {
            transcriptionLegelNoticeConfirmed = confirmed;
        }
    }
}
