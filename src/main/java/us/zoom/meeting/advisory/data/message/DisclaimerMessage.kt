/*
 * Banner entries: five singleton feature disclaimers with fixed English text, and one class
 * wrapping an account disclaimer, whose null info yields an empty title and content. Singletons
 * equal only themselves, so each feature disclaimer can be listed once, while
 * DisclaimerInfoMessage keeps default equality and two wrappers of the same info count as
 * different entries.
 */
package us.zoom.meeting.advisory.data.message

import com.zipow.videobox.confapp.ConfAppProtos

/** One disclaimer that the advisory message center lists, with the text its banner shows. */
sealed class DisclaimerMessage(val title: String, val content: String) {
    /** A disclaimer that the meeting's account defines. */
    class DisclaimerInfoMessage(val disclaimerInfo: ConfAppProtos.CmmDisclaimerInfo?) :
        DisclaimerMessage(disclaimerInfo?.title.orEmpty(), disclaimerInfo?.description.orEmpty())

    // The feature disclaimers.
    object RecordReminderMessage : DisclaimerMessage("Recording", "This meeting is being recorded.")
    object LiveStreamMessage : DisclaimerMessage("Live stream", "This meeting is streamed live.")
    object SmartSummaryMessage : DisclaimerMessage("Meeting summary", "A summary of this meeting is being made.")
    object QueryMessage : DisclaimerMessage("Meeting questions", "Participants can ask questions about this meeting.")
    object ClosedCaptionMessage : DisclaimerMessage("Captions", "Captions are on: what is said is transcribed.")
}
