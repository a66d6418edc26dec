/*
 * Keeps the request screen's state in one nullable StateFlow. The state is null until
 * getClientRecord succeeds, then is built around that record. setText and setShowBottomSheet do
 * nothing while it is null. sendRequest checks the text, marks sending, and on the reply sets
 * either sent or the failure flag. A load failure goes to the separate loadFailed flow.
 */
package ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request

import androidx.lifecycle.ViewModel
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.models.ClientRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Immutable. Every change makes a copy, so collectors of the flow see a new value.
 */
data class RequestDataRestrictionUiState(
    val clientRecord: ClientRecord,
    val requestDescription: String = "",
    val showEmptyError: Boolean = false,
    val sending: Boolean = false,
    val showFailedToSendError: Boolean = false,
    val showBottomSheet: Boolean = false,
    /** The request is on the server: the screen leaves. */
    val sent: Boolean = false
) {
    /** Leaving is blocked while a request is in flight. */
    val canGoBack: Boolean get() = !sending
    /** Typed text would be lost by leaving. */
    val promptDiscardChanges: Boolean get() = requestDescription.isNotBlank()
}

/** Holds the request screen's state: loads the user's client record, then takes and sends the request. */
class RequestDataRestrictionViewModel(private val userService: UserService) : ViewModel() {
    private val _uiState = MutableStateFlow<RequestDataRestrictionUiState?>(null)
    /** Null until the client record has come. */
    val uiState: StateFlow<RequestDataRestrictionUiState?> = _uiState.asStateFlow()
    private val _loadFailed = MutableStateFlow(false)
    val loadFailed: StateFlow<Boolean> = _loadFailed.asStateFlow()

    init {
        // Only a success creates the state. A failure leaves it null and raises loadFailed, which
        // the activity turns into an error toast and an exit.
        userService.getClientRecord { result ->
            result.onSuccess { _uiState.value = RequestDataRestrictionUiState(it) }
                .onFailure { _loadFailed.value = true }
        }
    }

    /**
     * Typing clears the empty-text error, so that error shows only until the next edit.
     */
    fun setText(text: String) = _uiState.update { it?.copy(requestDescription = text, showEmptyError = false) }

    fun setShowBottomSheet(show: Boolean) = _uiState.update { it?.copy(showBottomSheet = show) }

    fun sendRequest() {
        val state = _uiState.value ?: return
        // Blank text, spaces included, shows the empty error and sends nothing.
        if (state.requestDescription.isBlank()) {
            _uiState.value = state.copy(showEmptyError = true)
            return
        }
        // While sending is true, canGoBack is false.
        _uiState.value = state.copy(sending = true)
        // update works on the latest state, so text typed during the request is kept. Success sets
        // sent, which closes the activity. Failure shows the error and keeps the text.
        userService.requestDataRestriction(state.clientRecord.id, state.requestDescription) { result ->
            _uiState.update { it?.copy(sending = false, showFailedToSendError = result.isFailure, sent = result.isSuccess) }
        }
    }
}
