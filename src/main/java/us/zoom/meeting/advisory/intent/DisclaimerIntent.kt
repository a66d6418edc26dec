/*
 * Answers that the view model turns into a cleared list; only a confirmation can switch later
 * feature disclaimers off, and never back on.
 */
package us.zoom.meeting.advisory.intent

/** The user's answer to the listed disclaimers. */
sealed class DisclaimerIntent {
    /** With [hideFeatureDisclaimers], later feature disclaimers are no longer listed. */
    class SetDisclaimerConfirmedIntent(val hideFeatureDisclaimers: Boolean) : DisclaimerIntent()
    object SetDisclaimerDeclinedIntent : DisclaimerIntent()
}
