package us.zoom.meeting.advisory.state

import us.zoom.meeting.advisory.data.message.CurrentDisclaimerMessage
import us.zoom.meeting.advisory.data.message.DisclaimerMessage

/** The disclaimers awaiting an answer; [confirmed] is the last answer, null before any. */
class AdvisoryDisclaimerState(
    val messageList: List<DisclaimerMessage>,
    val confirmed: Boolean? = null,
    val hideFeatureDisclaimers: Boolean = false,
)

/** What the banner shows now. */
class AdvisoryMessageState(val currentMessageList: List<CurrentDisclaimerMessage>)
