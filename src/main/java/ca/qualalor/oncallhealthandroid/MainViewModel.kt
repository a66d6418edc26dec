/*
 * Holds the tab bar's badge state in a StateFlow that screens observe. The setters replace single
 * flags, and checkForPendingActionItems fills the action-item flag from the server through
 * UserService.
 */
package ca.qualalor.oncallhealthandroid

import androidx.lifecycle.ViewModel
import ca.qualalor.oncallhealthandroid.api.UserService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** What the tab bar badges: unread documents, and unread messages or pending action items. */
data class MainUiState(
    val hasUnreadMessages: Boolean = false,
    val hasPendingActionItems: Boolean = false,
    val hasUnreadDocuments: Boolean = false,
    /** Counts the answers on action items, so each one draws the badges again (the tabs may be new). */
    val actionItemsAnswers: Int = 0
) {
    val showMoreBadge: Boolean get() = hasUnreadMessages || hasPendingActionItems
}

class MainViewModel(private val userService: UserService) : ViewModel() {
    private val state = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = state

    fun setHasUnreadMessages(hasUnreadMessages: Boolean) = state.update { it.copy(hasUnreadMessages = hasUnreadMessages) }

    fun setHasUnreadDocuments(hasUnreadDocuments: Boolean) = state.update { it.copy(hasUnreadDocuments = hasUnreadDocuments) }

    /** Asks the server whether the user has action items waiting; a failure leaves the badge as it is. */
    fun checkForPendingActionItems() {
        // Each success bumps actionItemsAnswers, so the new state differs from the last even when
        // the flag is unchanged, and the StateFlow, which skips equal values, still emits. For
        // example, two empty answers give counts 1 and 2.
        userService.getPendingActionItems { result ->
            result.onSuccess { items ->
                state.update { it.copy(hasPendingActionItems = items.isNotEmpty(), actionItemsAnswers = it.actionItemsAnswers + 1) }
            }
        }
    }
}
