package com.zipow.videobox.confapp;

/**
 * Stand-in for the meeting engine's message types (native protocol buffers, not here): plain
 * values that the host's part builds the way the engine would fill them.
 */
public final class ConfAppProtos {
    private ConfAppProtos() {
    }

    /** One caption line. */
    public static final class CCMessage {
        private final String id;
        private final long speakerId;
        private final String content;
        private final long language;
        private final long audioLanguage;

        /**
         * Each message here is made with a public constructor and keeps whatever it is given, so
         * its text getters can return null. Generated protocol buffer messages are built through a
         * builder instead, and return an empty string, never null, for an unset text field.
         */
        public CCMessage(String id, long speakerId, String content, long language, long audioLanguage) {
            this.id = id;
            this.speakerId = speakerId;
            this.content = content;
            this.language = language;
            this.audioLanguage = audioLanguage;
        }

        public String getId() {
            return id;
        }

        public long getSpeakerId() {
            return speakerId;
        }

        public String getContent() {
            return content;
        }

        public long getLanguage() {
            return language;
        }

        public long getAudioLanguage() {
            return audioLanguage;
        }
    }

    /** A disclaimer that the meeting's account defines. */
    public static final class CmmDisclaimerInfo {
        private final String disclaimerId;
        private final boolean isCustomDisclaimer;
        private final long simplifyNoticeType;
        private final String title;
        private final String agreeText;
        private final String leaveText;
        private final String description;

        public CmmDisclaimerInfo(String disclaimerId, boolean isCustomDisclaimer, long simplifyNoticeType,
                                 String title, String agreeText, String leaveText, String description) {
            this.disclaimerId = disclaimerId;
            this.isCustomDisclaimer = isCustomDisclaimer;
            this.simplifyNoticeType = simplifyNoticeType;
            this.title = title;
            this.agreeText = agreeText;
            this.leaveText = leaveText;
            this.description = description;
        }

        public String getDisclaimerId() {
            return disclaimerId;
        }

        public boolean getIsCustomDisclaiemr() {
            return isCustomDisclaimer;
        }

        public long getSimplifyNoticeType() {
            return simplifyNoticeType;
        }

        public String getTitle() {
            return title;
        }

        public String getAgreeText() {
            return agreeText;
        }

        public String getLeaveText() {
            return leaveText;
        }

        public String getDescription() {
            return description;
        }
    }

    /** The engine's event that a common disclaimer arrived. */
    public static final class CommonDisclaimerReceivedProto {
        private final CmmDisclaimerInfo cmmDisclaimer;

        public CommonDisclaimerReceivedProto(CmmDisclaimerInfo cmmDisclaimer) {
            this.cmmDisclaimer = cmmDisclaimer;
        }

        public CmmDisclaimerInfo getCmmDisclaimer() {
            return cmmDisclaimer;
        }
    }

    /** Whether the recording reminder's text is the account's own. */
    public static final class RecordingReminderInfo {
        private final boolean isCustomized;

        public RecordingReminderInfo(boolean isCustomized) {
            this.isCustomized = isCustomized;
        }

        public boolean getIsCustomized() {
            return isCustomized;
        }
    }
}
