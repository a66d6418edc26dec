package us.zoom.meeting.advisory.data.message

import com.zipow.videobox.confapp.ConfAppProtos

/** One disclaimer that the advisory message center lists, with the text its banner shows. */
sealed class DisclaimerMessage(val title: String, val content: String) {
    /** A disclaimer that the meeting's account defines. */
    class DisclaimerInfoMessage(val disclaimerInfo: ConfAppProtos.CmmDisclaimerInfo?) :
        DisclaimerMessage(disclaimerInfo?.title.orEmpty(), disclaimerInfo?.description.orEmpty())

    // The feature disclaimers, by the reminder type code the SDK user knows each under.
    sealed class ReminderType2Message(title: String, content: String) : DisclaimerMessage(title, content)
    sealed class ReminderType4Message(title: String, content: String) : DisclaimerMessage(title, content)
    sealed class ReminderType8Message(title: String, content: String) : DisclaimerMessage(title, content)
    sealed class ReminderType9Message(title: String, content: String) : DisclaimerMessage(title, content)
    sealed class ReminderType13Message(title: String, content: String) : DisclaimerMessage(title, content)

    object RecordReminderMessage : ReminderType2Message("Recording", "This meeting is being recorded.")
    object LiveStreamMessage : ReminderType4Message("Live stream", "This meeting is streamed live.")
    object SmartSummaryMessage : ReminderType8Message("Meeting summary", "A summary of this meeting is being made.")
    object QueryMessage : ReminderType9Message("Meeting questions", "Participants can ask questions about this meeting.")
    object ClosedCaptionMessage : ReminderType13Message("Captions", "Captions are on: what is said is transcribed.")
}
