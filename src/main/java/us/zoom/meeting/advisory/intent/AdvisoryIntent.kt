/*
 * Ties each event to its banner message; only CommonDisclaimer is still listed while feature
 * disclaimers are hidden.
 */
package us.zoom.meeting.advisory.intent

import us.zoom.meeting.advisory.data.message.DisclaimerMessage

/** A disclaimer for the advisory message center to list. */
sealed class AdvisoryIntent(val message: DisclaimerMessage) {
    object RecordingReminder : AdvisoryIntent(DisclaimerMessage.RecordReminderMessage)
    object LiveStreamDisclaimer : AdvisoryIntent(DisclaimerMessage.LiveStreamMessage)
    /**
     * Maps to the query message, while AiSummaryDisclaimer maps to the summary one.
     */
    object AiCompanionDisclaimer : AdvisoryIntent(DisclaimerMessage.QueryMessage)
    object AiSummaryDisclaimer : AdvisoryIntent(DisclaimerMessage.SmartSummaryMessage)
    object CaptionsDisclaimer : AdvisoryIntent(DisclaimerMessage.ClosedCaptionMessage)
    class CommonDisclaimer(message: DisclaimerMessage.DisclaimerInfoMessage) : AdvisoryIntent(message)
}
