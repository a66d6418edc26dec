/*
 * Models the appointment-reminders screen as one of three states: loading, a failed fetch, or
 * loaded preferences together with whichever sheet or dialog is open. In Loaded, each nullable
 * index names the phone number a sheet or dialog is for, and null means it is closed.
 * AppointmentRemindersViewModel publishes these states and derives its Save and delete-button
 * flags from Loaded. The enums name the reminder channels, the snackbar outcomes and the add/edit
 * dialog's errors.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import androidx.annotation.StringRes
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.models.User
import ca.qualalor.oncallhealthandroid.models.UserNotificationPreferences

sealed interface AppointmentRemindersUiState {
    data object Loading : AppointmentRemindersUiState

    data object Error : AppointmentRemindersUiState

    /** The preferences as edited, and which sheet or dialog is open, by phone number index. */
    data class Loaded(
        val userNotificationPreferences: UserNotificationPreferences = UserNotificationPreferences(),
        val user: User = User(),
        val showBottomSheetForPhoneNumberWithIndex: Int? = null,
        val showAddEditDialogForPhoneNumberWithIndex: Int? = null,
        val showDeleteDialogForPhoneNumberWithIndex: Int? = null,
        val dialogError: AddEditPhoneNumberDialogError? = null,
        /** The choice that asked for a number first; it is turned on once the number is added. */
        val checkAfterDialogConfirm: NotificationType? = null
    ) : AppointmentRemindersUiState
}

enum class SnackbarState { SUCCESS, ERROR }

enum class NotificationType { SMS, VOICE }

/**
 * Each error carries the string resource for its message, and Loaded.dialogError holds the one
 * being shown.
 */
enum class AddEditPhoneNumberDialogError(@StringRes val message: Int) {
    Empty(R.string.phone_number_empty),
    Invalid(R.string.phone_number_invalid),
    Duplicate(R.string.phone_number_duplicate)
}

val mockNotificationPreferences = UserNotificationPreferences(phoneNumbers = listOf("+15145550100"), useSms = true)

val mockAddedUser = User(firstName = "Sam", lastName = "Sample", primaryEmail = "sam.sample@mail.example")

/**
 * Combines the two values above into a Loaded state with no sheet or dialog open.
 */
val mockLoaded = AppointmentRemindersUiState.Loaded(mockNotificationPreferences, mockAddedUser)
