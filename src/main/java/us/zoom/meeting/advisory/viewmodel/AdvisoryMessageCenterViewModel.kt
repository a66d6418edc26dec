/*
 * Keeps two flows in step: disclaimers holds the pending list, last answer and hiding flag, and
 * messages holds the banner's title and content copy of that list. Every change goes through
 * update, which writes both; advisory intents append, and disclaimer intents clear the list and
 * record the answer.
 */
package us.zoom.meeting.advisory.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import us.zoom.meeting.advisory.data.message.CurrentDisclaimerMessage
import us.zoom.meeting.advisory.intent.AdvisoryIntent
import us.zoom.meeting.advisory.intent.DisclaimerIntent
import us.zoom.meeting.advisory.state.AdvisoryDisclaimerState
import us.zoom.meeting.advisory.state.AdvisoryMessageState

/** The advisory message center: the disclaimers its banner lists and the user's answer. */
class AdvisoryMessageCenterViewModel(initialState: AdvisoryDisclaimerState? = null) : ViewModel() {
    private val disclaimers = MutableStateFlow(initialState ?: AdvisoryDisclaimerState(emptyList()))
    private val messages = MutableStateFlow(toMessageState(disclaimers.value))
    val disclaimerState: StateFlow<AdvisoryDisclaimerState> get() = disclaimers
    val messageState: StateFlow<AdvisoryMessageState> get() = messages

    /** Lists the intent's disclaimer once; feature disclaimers not while the user hid them. */
    fun dispatch(intent: AdvisoryIntent) {
        val state = disclaimers.value
        // Membership uses equals, so a feature singleton already listed is skipped; with hiding
        // on, only CommonDisclaimer passes, as && binds tighter than ||.
        if (intent.message in state.messageList || state.hideFeatureDisclaimers && intent !is AdvisoryIntent.CommonDisclaimer) {
            return
        }
        // Appending resets confirmed to null, marking the list unanswered again; e.g. [Recording]
        // plus LiveStreamDisclaimer gives [Recording, Live stream].
        update(AdvisoryDisclaimerState(state.messageList + intent.message, null, state.hideFeatureDisclaimers))
    }

    /** An answer clears the list. */
    fun dispatch(intent: DisclaimerIntent) {
        // Read first, so a decline keeps hiding as it was and a confirmation can only turn it on.
        val hidden = disclaimers.value.hideFeatureDisclaimers
        update(when (intent) {
            is DisclaimerIntent.SetDisclaimerConfirmedIntent -> AdvisoryDisclaimerState(emptyList(), true, hidden || intent.hideFeatureDisclaimers)
            DisclaimerIntent.SetDisclaimerDeclinedIntent -> AdvisoryDisclaimerState(emptyList(), false, hidden)
        })
    }

    fun sendIntent(intent: DisclaimerIntent) = dispatch(intent)

    /** The titles joined, and the texts one a paragraph; null for no message. */
    fun getTitleAndContent(list: List<CurrentDisclaimerMessage>): Pair<String, String>? =
        if (list.isEmpty()) null else Pair(list.joinToString(", ") { it.title }, list.joinToString("\n\n") { it.content })

    private fun update(state: AdvisoryDisclaimerState) {
        // Disclaimers is written before messages, so a messageState collector that reads
        // disclaimerState already sees the new list.
        disclaimers.value = state
        messages.value = toMessageState(state)
    }

    private fun toMessageState(state: AdvisoryDisclaimerState) =
        AdvisoryMessageState(state.messageList.map { CurrentDisclaimerMessage(it.title, it.content) })

    companion object {
        /** The center's view model kept for the activity; null without one. */
        fun obtain(activity: FragmentActivity?): AdvisoryMessageCenterViewModel? = activity?.let {
            // The factory gets null, and the provider returns any model the activity already
            // keeps, so an existing list survives this call.
            ViewModelProvider(it, AdvisoryMessageCenterViewModelFactory(null))[AdvisoryMessageCenterViewModel::class.java]
        }
    }
}
