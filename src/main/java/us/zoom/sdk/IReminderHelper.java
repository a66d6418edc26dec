/*
 * Contract between the SDK and its user for reminders: the user registers an event with setEvent,
 * and each reminder then arrives as content plus the handler that answers it. The handler's answer
 * calls return MobileRTCSDKError codes.
 */
package us.zoom.sdk;

/**
 * The SDK user's part in the reminders and disclaimers that the meeting shows: each shown one is
 * told to the event, with a handler that answers it.
 */
public interface IReminderHelper {
    void setEvent(IReminderEvent event);

    /** In the order of the engine's type codes, 0 to 17. */
    enum ReminderType {
        /**
         * Constants map to engine codes by ordinal, so reordering or inserting one mid-list shifts
         * every later code.
         */
        TYPE_LOGIN_REQUIRED,
        TYPE_START_OR_JOIN_MEETING,
        TYPE_RECORD_REMINDER,
        TYPE_RECORD_DISCLAIMER,
        TYPE_LIVE_STREAM_DISCLAIMER,
        TYPE_ARCHIVE_DISCLAIMER,
        TYPE_WEBINAR_AS_PANELIST_JOIN,
        TYPE_TERMS_OF_SERVICE,
        TYPE_SMART_SUMMARY_DISCLAIMER,
        TYPE_QUERY_DISCLAIMER,
        TYPE_WEBINAR_ATTENDEE_PROMOTE_REMINDER,
        TYPE_JOIN_PRIVATE_MODE_MEETING_REMINDER,
        TYPE_AI_COMPANION_PLUS_DISCLAIMER,
        TYPE_ClOSE_CAPTION_DISCLAIMER,
        TYPE_MULTI_DISCLAIMER,
        TYPE_JOIN_MEETING_CONNECTOR_AS_GUEST_REMINDER,
        TYPE_COMMON_DISCLAIMER,
        TYPE_CUSTOM_AI_COMPANION_DISCLAIMER
    }

    interface IReminderContent {
        ReminderType getType();

        String getTitle();

        String getContent();

        /** The meeting waits for the answer. */
        boolean isBlocking();
    }

    interface IReminderHandler {
        MobileRTCSDKError accept();

        MobileRTCSDKError decline();

        MobileRTCSDKError ignore();

        boolean isNeedExplicitConsent4AICustomDisclaimer();

        MobileRTCSDKError setHideFeatureDisclaimers();
    }

    interface IReminderEvent {
        /**
         * Content and handler come in one call, so the answer belongs to the handler passed
         * alongside that content.
         */
        void onReminderNotify(IReminderContent content, IReminderHandler handler);
    }
}
