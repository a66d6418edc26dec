package us.zoom.meeting.advisory.data.message

/** A message as the banner shows it now. */
class CurrentDisclaimerMessage(val title: String, val content: String)
