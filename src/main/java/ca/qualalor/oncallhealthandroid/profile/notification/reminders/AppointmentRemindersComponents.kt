/*
 * Holds the composables and bottom-sheet actions of the appointment reminders screen. None of them
 * changes the screen state directly. Each interaction builds a changed copy of the Loaded state
 * and hands it to onUiStateChange. The sheet for one phone number offers edit, delete and cancel.
 * Each action hides the sheet in a coroutine, then opens the matching dialog through the state's
 * index fields and clears the sheet index. The card toggles SMS and voice reminders, and asks for
 * a number first when there is none.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Snackbar
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.PrimaryButton
import ca.qualalor.oncallhealthandroid.compose.components.SecondaryButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A null state returns before anything is drawn. ERROR joins two strings with a space and uses the
 * alert color. SUCCESS uses the text color.
 */
@Composable
fun SnackbarContent(snackbarState: SnackbarState?) {
    val message = when (snackbarState ?: return) {
        SnackbarState.SUCCESS -> stringResource(R.string.notification_preferences_saved)
        SnackbarState.ERROR ->
            stringResource(R.string.failed_save_notification) + " " + stringResource(R.string.please_try_again)
    }
    Snackbar(
        modifier = Modifier.padding(16.dp),
        backgroundColor = colorResource(if (snackbarState == SnackbarState.ERROR) R.color.alert else R.color.text)
    ) { Text(message) }
}

/**
 * The save button's label is save-and-continue during onboarding and the plural save-changes text
 * otherwise.
 */
@Composable
fun SaveButtonContent(isOnboarding: Boolean) {
    Text(stringResource(if (isOnboarding) R.string.save_and_continue else R.string.save_change_plural))
}

/** The actions on one phone number. */
@Composable
fun BottomSheetContent(
    shouldShowDeleteButton: Boolean,
    onEditButtonClicked: () -> Unit,
    onDeleteButtonClicked: () -> Unit,
    onCancelButtonClicked: () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        // One modifier gives all three buttons full width and the same 4dp vertical spacing.
        val button = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        SecondaryButton(stringResource(R.string.phone_number_edit), button, onClick = onEditButtonClicked)
        // Delete appears only when the caller allows it. Edit and cancel are always there.
        if (shouldShowDeleteButton) {
            SecondaryButton(
                stringResource(R.string.phone_number_delete),
                button,
                useRedText = true,
                onClick = onDeleteButtonClicked
            )
        }
        SecondaryButton(stringResource(R.string.cancel), button, onClick = onCancelButtonClicked)
    }
}

/** Hides the sheet, then closes it in the state after [next] opened what the action leads to. */
@OptIn(ExperimentalMaterialApi::class)
private fun hideBottomSheet(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetState,
    uiState: AppointmentRemindersUiState,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit,
    next: AppointmentRemindersUiState.Loaded.(index: Int?) -> AppointmentRemindersUiState.Loaded
) {
    // The state changes only after hide returns inside the coroutine, so the next dialog opens
    // once the sheet has gone. The uiState used is the one captured when the button was tapped.
    scope.launch {
        bottomSheetState.hide()
        // A state that is not Loaded is left unchanged, though the sheet still hides.
        if (uiState is AppointmentRemindersUiState.Loaded) {
            // next gets the sheet's phone index, which may be null. The sheet index is then
            // cleared on whatever next returns. With index 2, edit yields
            // showAddEditDialogForPhoneNumberWithIndex 2 and no sheet.
            onUiStateChange(
                uiState.next(uiState.showBottomSheetForPhoneNumberWithIndex)
                    .copy(showBottomSheetForPhoneNumberWithIndex = null)
            )
        }
    }
}

/**
 * Opens the add or edit dialog for the number whose sheet was open.
 */
@OptIn(ExperimentalMaterialApi::class)
fun bottomSheetEditAction(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetState,
    uiState: AppointmentRemindersUiState,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit
) = hideBottomSheet(scope, bottomSheetState, uiState, onUiStateChange) {
    copy(showAddEditDialogForPhoneNumberWithIndex = it)
}

/**
 * Opens the delete confirmation for the number whose sheet was open.
 */
@OptIn(ExperimentalMaterialApi::class)
fun bottomSheetDeleteAction(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetState,
    uiState: AppointmentRemindersUiState,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit
) = hideBottomSheet(scope, bottomSheetState, uiState, onUiStateChange) {
    copy(showDeleteDialogForPhoneNumberWithIndex = it)
}

/**
 * Leaves the state as it was, apart from clearing the sheet index.
 */
@OptIn(ExperimentalMaterialApi::class)
fun bottomSheetCancelAction(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetState,
    uiState: AppointmentRemindersUiState,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit
) = hideBottomSheet(scope, bottomSheetState, uiState, onUiStateChange) { this }

/** A dialog whose buttons are stacked: [content] (a field and the main button), then the secondary one. */
@Composable
fun StackDialog(
    title: AnnotatedString,
    description: String,
    content: @Composable () -> Unit,
    @StringRes secondaryButtonText: Int,
    onSecondaryButtonClicked: () -> Unit
) {
    // Dismissing the dialog, by back or a tap outside, runs the same action as the secondary
    // button.
    Dialog(onDismissRequest = onSecondaryButtonClicked) {
        Surface(shape = RoundedCornerShape(8.dp)) {
            Column(Modifier.padding(24.dp)) {
                Text(title, style = MaterialTheme.typography.h6)
                Text(description, Modifier.padding(top = 8.dp))
                // The caller's content sits between the description and the secondary button, so
                // the main button always comes above it.
                content()
                SecondaryButton(
                    stringResource(secondaryButtonText),
                    Modifier.padding(top = 8.dp).fillMaxWidth(),
                    onClick = onSecondaryButtonClicked
                )
            }
        }
    }
}

/** Adds a number when [phoneNumber] is empty, else edits it. */
@Composable
fun AddEditPhoneNumberDialog(
    phoneNumber: String,
    dialogError: AddEditPhoneNumberDialogError?,
    onSave: (String) -> Unit,
    onCancel: () -> Unit
) {
    // rememberSaveable keeps typed text across configuration changes. phoneNumber seeds it on
    // first composition only, so a later phoneNumber does not reset the field.
    var text by rememberSaveable { mutableStateOf(phoneNumber) }
    // The title picks add or edit by whether phoneNumber is empty. Save passes the text trimmed,
    // so " 555 " arrives as "555".
    StackDialog(
        title = AnnotatedString(
            stringResource(if (phoneNumber.isEmpty()) R.string.add_phone_number else R.string.edit_phone_number)
        ),
        description = stringResource(R.string.phone_number_description),
        content = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                singleLine = true,
                isError = dialogError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            dialogError?.let { Text(stringResource(it.message), color = colorResource(R.color.alert)) }
            PrimaryButton(
                stringResource(R.string.phone_number_save),
                Modifier.padding(top = 24.dp).fillMaxWidth(),
                onClick = { onSave(text.trim()) }
            )
        },
        secondaryButtonText = R.string.cancel,
        onSecondaryButtonClicked = onCancel
    )
}

/**
 * Shows the number as the description, with a red delete button that confirms.
 */
@Composable
fun DeletePhoneNumberDialog(phoneNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
    StackDialog(
        title = AnnotatedString(stringResource(R.string.delete_phone_number)),
        description = phoneNumber,
        content = {
            PrimaryButton(
                stringResource(R.string.phone_number_delete),
                Modifier.padding(top = 24.dp).fillMaxWidth(),
                useRedBackground = true,
                onClick = onConfirm
            )
        },
        secondaryButtonText = R.string.cancel,
        onSecondaryButtonClicked = onCancel
    )
}

/** [index] counts from 1; the menu's label says whether it offers delete. */
@Composable
fun PhoneNumberRow(index: Int, phoneNumber: String, showDelete: Boolean, onEllipsisClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The label shows the 1-based index, so the first row reads as number 1.
            Text(stringResource(R.string.phone_number_label, index), color = colorResource(R.color.minimum))
            Text(phoneNumber)
        }
        IconButton(onClick = onEllipsisClick) {
            // The icon's content description names the row index and whether delete is offered,
            // for screen readers.
            val label = if (showDelete) R.string.cd_edit_or_delete_phone_number else R.string.cd_edit_phone_number
            Icon(Icons.Default.MoreVert, stringResource(label, index))
        }
    }
}

/**
 * Draws the reminders card from the values passed in and reports each toggle as a new Loaded copy
 * of uiState.
 */
@Composable
fun AppointmentRemindersCardContent(
    modifier: Modifier,
    isPhoneFirstUser: Boolean,
    useSms: Boolean,
    useVoice: Boolean,
    phoneNumbers: List<String>,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit,
    uiState: AppointmentRemindersUiState.Loaded
) {
    // Turning a choice on without any number asks for one first; the dialog's save turns it on.
    fun onCheckedChange(type: NotificationType, checked: Boolean) = onUiStateChange(
        if (checked && phoneNumbers.isEmpty()) {
            // Index 0 is the first slot. checkAfterDialogConfirm keeps the type that was asked
            // for.
            uiState.copy(showAddEditDialogForPhoneNumberWithIndex = 0, checkAfterDialogConfirm = type)
        } else {
            // In all other cases, one flag flips: unchecking SMS leaves useVoice as it was.
            val preferences = uiState.userNotificationPreferences
            uiState.copy(
                userNotificationPreferences = if (type == NotificationType.SMS) {
                    preferences.copy(useSms = checked)
                } else {
                    preferences.copy(useVoice = checked)
                }
            )
        }
    )

    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.appointment_reminders_description))
            // Each channel gets one row, paired with its current value. The whole row is
            // toggleable, so a tap anywhere in it flips that channel.
            for ((type, checked) in listOf(NotificationType.SMS to useSms, NotificationType.VOICE to useVoice)) {
                Row(
                    Modifier.fillMaxWidth()
                        .toggleable(checked) { onCheckedChange(type, it) }
                        .padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val label = if (type == NotificationType.SMS) R.string.sms_reminders else R.string.voice_reminders
                    Text(stringResource(label), Modifier.weight(1f))
                    // With onCheckedChange null, the switch only displays the value. The row's
                    // toggleable stays the single click target, so a tap is handled once.
                    Switch(checked = checked, onCheckedChange = null)
                }
            }
            // The number list below the toggles gets the same uiState and onUiStateChange as the
            // toggles.
            PhoneNumbers(isPhoneFirstUser, phoneNumbers, onUiStateChange, uiState)
        }
    }
}
