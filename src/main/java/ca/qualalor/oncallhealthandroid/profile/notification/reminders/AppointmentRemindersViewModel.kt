/*
 * Keeps the appointment-reminders screen state in step with the server through UserService.
 * fetchNotificationPreferences loads the user and preferences into Loaded and records the
 * preferences as the saved baseline. The screen then reports every edit through onUiStateChange,
 * which works out again whether Save is enabled and whether the open sheet may offer delete.
 * saveNotificationPreferences sends the edited preferences and, on success, makes the server's
 * answer the new baseline. setOnboarding must come before any state is applied, because its value
 * is read only inside onUiStateChange.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import androidx.lifecycle.ViewModel
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.models.UserNotificationPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppointmentRemindersViewModel(private val userService: UserService) : ViewModel() {
    private val _uiState = MutableStateFlow<AppointmentRemindersUiState>(AppointmentRemindersUiState.Loading)
    val uiState: StateFlow<AppointmentRemindersUiState> = _uiState.asStateFlow()

    private val _isOnboarding = MutableStateFlow(false)
    val isOnboarding: StateFlow<Boolean> = _isOnboarding.asStateFlow()

    private val _isSaveEnabled = MutableStateFlow(false)
    val isSaveEnabled: StateFlow<Boolean> = _isSaveEnabled.asStateFlow()

    private val _showDeleteButton = MutableStateFlow(true)
    val showDeleteButton: StateFlow<Boolean> = _showDeleteButton.asStateFlow()

    /** The preferences as the server last gave or saved them. */
    private var savedPreferences: UserNotificationPreferences? = null

    fun setOnboarding(isOnboarding: Boolean) {
        _isOnboarding.value = isOnboarding
    }

    fun fetchNotificationPreferences() {
        _uiState.value = AppointmentRemindersUiState.Loading
        userService.getNotificationPreferences { result ->
            result.onSuccess { (user, preferences) ->
                savedPreferences = preferences
                // Going through onUiStateChange sets the Save flag against the new baseline, so
                // outside onboarding Save starts disabled.
                onUiStateChange(AppointmentRemindersUiState.Loaded(preferences, user))
            }.onFailure {
                _uiState.value = AppointmentRemindersUiState.Error
            }
        }
    }

    /**
     * Save is enabled once the preferences differ from the saved ones, and always in onboarding,
     * where saving confirms them. The sheet offers no delete for a phone-first user's first number.
     */
    fun onUiStateChange(uiState: AppointmentRemindersUiState) {
        _uiState.value = uiState
        if (uiState !is AppointmentRemindersUiState.Loaded) return
        _isSaveEnabled.value = _isOnboarding.value || uiState.userNotificationPreferences != savedPreferences
        // The flag changes only while a sheet is open; closing the sheet keeps the last value.
        uiState.showBottomSheetForPhoneNumberWithIndex?.let { index ->
            _showDeleteButton.value = !(uiState.user.isPhoneFirstUser() && index == 0)
        }
    }

    fun saveNotificationPreferences(callback: (Boolean) -> Unit) {
        // Returns without calling back unless preferences are loaded.
        val loaded = _uiState.value as? AppointmentRemindersUiState.Loaded ?: return
        userService.saveNotificationPreferences(loaded.userNotificationPreferences) { result ->
            result.onSuccess {
                savedPreferences = it
                // Re-applies the current state, which may have changed during the request, so Save
                // turns off if it now matches what was stored.
                onUiStateChange(_uiState.value)
            }
            // Called on failure too, and on success only after the baseline is updated.
            callback(result.isSuccess)
        }
    }
}
