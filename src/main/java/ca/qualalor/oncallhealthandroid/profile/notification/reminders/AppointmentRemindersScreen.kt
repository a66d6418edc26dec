/*
 * Edits which phone numbers get appointment reminders, and whether reminders come by SMS or by
 * voice, inside a modal bottom sheet layout. The top-level screen collects state flows from the
 * view model and starts the first load. It passes one immutable ui state down the tree, and every
 * click or dialog result sends back a copied state through onUiStateChange. Which dialog or sheet
 * is open is itself held in that state as a nullable index, so opening or closing one is just a
 * state copy. Saving goes through the view model's callback, which picks the snackbar to show and,
 * during onboarding, leaves the screen.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.BottomBar
import ca.qualalor.oncallhealthandroid.compose.components.FullScreenLoadingIndicator
import ca.qualalor.oncallhealthandroid.compose.components.HeaderIconButton
import ca.qualalor.oncallhealthandroid.compose.components.Header
import ca.qualalor.oncallhealthandroid.compose.components.SecondaryButton
import ca.qualalor.oncallhealthandroid.compose.ui.theme.OCColors
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme
import ca.qualalor.oncallhealthandroid.helpers.hasPhoneNumberOutsideOfIndex
import ca.qualalor.oncallhealthandroid.helpers.isValidPhoneNumber
import ca.qualalor.oncallhealthandroid.models.User
import ca.qualalor.oncallhealthandroid.myhealth.ErrorWithRetry
import org.koin.androidx.compose.koinViewModel

/**
 * Caps the list: the add button stays enabled only while fewer than this many numbers exist, so 9
 * numbers allows one more add and 10 disables it.
 */
private const val MAX_PHONE_NUMBERS = 10

/**
 * Wires the view model to the stateless UI, holds the snackbar outcome that survives recreation,
 * and turns the save result into navigation and feedback.
 */
@Composable
fun AppointmentRemindersScreen(
    onBackClick: () -> Unit = {},
    exitOnSuccess: () -> Unit = {},
    cameFromOnboarding: Boolean = false,
    viewModel: AppointmentRemindersViewModel = koinViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val isOnboarding by viewModel.isOnboarding.collectAsState()
    val isSaveEnabled by viewModel.isSaveEnabled.collectAsState()
    val showDeleteButton by viewModel.showDeleteButton.collectAsState()
    // Null means no snackbar is pending; the scaffold sets it back to null once the snackbar has
    // been shown.
    var snackbarState by rememberSaveable { mutableStateOf<SnackbarState?>(null) }

    // System back leaves through onBackClick; while there is something to save, the scaffold's
    // handler asks first, as the header button does.
    BackHandler(onBack = onBackClick)

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition; onboarding is set before the fetch starts.
    LaunchedEffect(key1 = Unit) {
        viewModel.setOnboarding(cameFromOnboarding)
        viewModel.fetchNotificationPreferences()
    }

    AppointmentRemindersScreenWithBottomSheet(
        onBackClick = onBackClick,
        isOnboarding = isOnboarding,
        uiState = uiState,
        onUiStateChange = viewModel::onUiStateChange,
        isSaveEnabled = isSaveEnabled,
        showDeleteButton = showDeleteButton,
        onSaveNotificationPreferences = {
            viewModel.saveNotificationPreferences { isSuccess ->
                snackbarState = if (isSuccess) {
                    // Only onboarding leaves on success; otherwise the user stays and sees the
                    // success snackbar.
                    if (isOnboarding) {
                        exitOnSuccess()
                    }
                    SnackbarState.SUCCESS
                } else {
                    SnackbarState.ERROR
                }
            }
        },
        snackbarState = snackbarState,
        resetSnackbarMessage = { snackbarState = null },
        onRetryClick = viewModel::fetchNotificationPreferences,
    )
}

/**
 * Hosts the per-number action sheet around the scaffold and keeps the sheet's visibility in step
 * with showBottomSheetForPhoneNumberWithIndex.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
fun AppointmentRemindersScreenWithBottomSheet(
    onBackClick: () -> Unit = {},
    isOnboarding: Boolean = false,
    uiState: AppointmentRemindersUiState = AppointmentRemindersUiState.Loading,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit = {},
    isSaveEnabled: Boolean = false,
    showDeleteButton: Boolean = false,
    onSaveNotificationPreferences: () -> Unit = {},
    snackbarState: SnackbarState? = null,
    resetSnackbarMessage: () -> Unit = {},
    onRetryClick: () -> Unit = {}
) {
    // Any hide, including a swipe or a scrim tap, clears the stored index before the change is
    // accepted, so the state never points at a sheet that is closed; the lambda always returns
    // true, so no change is vetoed.
    val bottomSheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            confirmValueChange = {
                if (it == ModalBottomSheetValue.Hidden && uiState is AppointmentRemindersUiState.Loaded) {
                    onUiStateChange(
                        uiState.copy(showBottomSheetForPhoneNumberWithIndex = null)
                    )
                }
                true
            },
            skipHalfExpanded = true,
        )
    val scope = rememberCoroutineScope()

    // Null for Loading and Error, which makes the sheet index null and keeps the sheet hidden.
    val loaded = uiState as? AppointmentRemindersUiState.Loaded

    val showBottomSheetForPhoneNumberWithIndex =
        loaded?.showBottomSheetForPhoneNumberWithIndex

    // Shows the bottom sheet whenever a phone number index is set
    if (showBottomSheetForPhoneNumberWithIndex != null) {
        // When the index goes back to null, this effect leaves composition, so opening the sheet
        // again for the same number, for example index 2 then null then 2, launches it again and
        // shows the sheet.
        LaunchedEffect(key1 = showBottomSheetForPhoneNumberWithIndex) {
            bottomSheetState.show()
        }
    }

    // The three sheet buttons get the current uiState and sheet state, so each action can hide the
    // sheet and update the state from the number that is selected.
    ModalBottomSheetLayout(
        sheetContent = {
            BottomSheetContent(
                shouldShowDeleteButton = showDeleteButton,
                onEditButtonClicked = {
                    bottomSheetEditAction(
                        scope = scope,
                        bottomSheetState = bottomSheetState,
                        uiState = uiState,
                        onUiStateChange = onUiStateChange,
                    )
                },
                onDeleteButtonClicked = {
                    bottomSheetDeleteAction(
                        scope = scope,
                        bottomSheetState = bottomSheetState,
                        uiState = uiState,
                        onUiStateChange = onUiStateChange,
                    )
                },
                onCancelButtonClicked = {
                    bottomSheetCancelAction(
                        scope = scope,
                        bottomSheetState = bottomSheetState,
                        uiState = uiState,
                        onUiStateChange = onUiStateChange,
                    )
                },
            )
        },
        sheetState = bottomSheetState,
    ) {
        AppointmentRemindersScaffold(
            onBackClick = onBackClick,
            isOnboarding = isOnboarding,
            uiState = uiState,
            onUiStateChange = onUiStateChange,
            isSaveEnabled = isSaveEnabled,
            onSaveNotificationPreferences = onSaveNotificationPreferences,
            snackbarState = snackbarState,
            resetSnackbarMessage = resetSnackbarMessage,
            onRetryClick = onRetryClick,
        )
    }
}

/**
 * Draws the header, the save bar, the snackbar and the body for the current load state, and guards
 * leaving when there are unsaved changes.
 */
@Composable
internal fun AppointmentRemindersScaffold(
    onBackClick: () -> Unit = {},
    isOnboarding: Boolean = false,
    uiState: AppointmentRemindersUiState = AppointmentRemindersUiState.Loading,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit = {},
    isSaveEnabled: Boolean = false,
    onSaveNotificationPreferences: () -> Unit = {},
    snackbarState: SnackbarState? = null,
    resetSnackbarMessage: () -> Unit = {},
    onRetryClick: () -> Unit = {},
) {
    // Plain remember: the host holds only the snackbar on screen, while the pending outcome comes
    // from the caller.
    val snackbarHostState = remember { SnackbarHostState() }

    if (snackbarState != null) {
        // The error text is two strings joined by a space, the same pattern as the load error
        // below.
        val message = when (snackbarState) {
            SnackbarState.SUCCESS -> stringResource(R.string.notification_preferences_saved)
            SnackbarState.ERROR ->
                stringResource(R.string.failed_save_notification) + " " +
                    stringResource(R.string.please_try_again)
        }

        // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
        // outcome cleared; because the effect is keyed on the value, clearing it lets a later save
        // with the same outcome show a new snackbar.
        LaunchedEffect(key1 = snackbarState) {
            snackbarHostState.showSnackbar(
                message = message
            )
            resetSnackbarMessage.invoke()
        }
    }

    // Saveable, so an open discard prompt survives a configuration change.
    var showUnsavedChangesDialog by rememberSaveable {
        mutableStateOf(false)
    }

    // Composed after the screen's handler, so it takes system back while it is enabled.
    BackHandler(enabled = isSaveEnabled) { showUnsavedChangesDialog = true }

    if (showUnsavedChangesDialog) {
        // Discard closes the prompt before navigating; dismissing only closes it and keeps the
        // edits.
        UnsavedChangesDialog(
            onDiscard = {
                showUnsavedChangesDialog = false
                onBackClick.invoke()
            },
            onDismiss = { showUnsavedChangesDialog = false }
        )
    }

    Scaffold(
        topBar = {
            Header(
                title = stringResource(R.string.appointment_reminders),
                startButton =
                if (isOnboarding) {
                    // During onboarding the header has no back button, so the screen is left
                    // through save or system back.
                    null
                } else {
                    HeaderIconButton(
                        icon = R.drawable.ic_chevron_left,
                        onClick = {
                            if (isSaveEnabled) {
                                // Save is enabled only when there are changes, so this flag also
                                // acts as the unsaved-changes check.
                                showUnsavedChangesDialog = true
                            } else {
                                onBackClick()
                            }
                        }
                    )
                }
            )
        },
        bottomBar = {
            if (uiState is AppointmentRemindersUiState.Loaded) {
                // Shown only once data has loaded, so there is never a save button for a failed or
                // pending load.
                BottomBar(
                    title = stringResource(R.string.save_change_plural),
                    enabled = isSaveEnabled,
                    onClick = onSaveNotificationPreferences,
                ) {
                    SaveButtonContent(isOnboarding)
                }
            }
        },
        snackbarHost = {
            SnackbarHost(
                snackbarHostState,
                snackbar = {
                    SnackbarContent(snackbarState)
                }
            )
        },
        backgroundColor = OCColors.neutralBackground,
    ) { innerPadding ->
        when {
            // Loading and Error are compared by equality and Loaded by type, so any Loaded
            // instance reaches the content.
            uiState == AppointmentRemindersUiState.Loading -> {
                FullScreenLoadingIndicator()
            }

            uiState == AppointmentRemindersUiState.Error -> {
                // Retry calls back to the fetch, which is expected to move the state back through
                // Loading.
                ErrorWithRetry(
                    stringResource(R.string.failed_load_notification) + " " +
                        stringResource(R.string.please_try_again),
                    modifier = Modifier.fillMaxSize(),
                    retry = onRetryClick
                )
            }

            uiState is AppointmentRemindersUiState.Loaded -> {
                AppointmentRemindersContent(
                    modifier = Modifier
                        .padding(innerPadding)
                        .padding(16.dp),
                    uiState = uiState,
                    onUiStateChange = onUiStateChange,
                )
            }
        }
    }
}

/**
 * Draws whichever add, edit or delete dialog the state points to, above the card, and turns each
 * dialog result into a new state.
 */
@Composable
private fun AppointmentRemindersContent(
    modifier: Modifier = Modifier,
    uiState: AppointmentRemindersUiState.Loaded = AppointmentRemindersUiState.Loaded(),
    onUiStateChange: (AppointmentRemindersUiState) -> Unit = {},
) {
    val phoneNumbers = uiState.userNotificationPreferences.phoneNumbers
    val useSms = uiState.userNotificationPreferences.useSms
    val useVoice = uiState.userNotificationPreferences.useVoice

    val showAddEditDialogForPhoneNumberWithIndex =
        uiState.showAddEditDialogForPhoneNumberWithIndex
    // The index is either an existing position, for an edit, or phoneNumbers.size, for an add, as
    // set by the add button.
    if (showAddEditDialogForPhoneNumberWithIndex != null) {
        val index = showAddEditDialogForPhoneNumberWithIndex
        // For an add the index is past the end, so getOrNull gives null and the dialog starts
        // empty.
        val phoneNumberWithIndex = phoneNumbers.getOrNull(index)

        AddEditPhoneNumberDialog(
            phoneNumber = phoneNumberWithIndex ?: "",
            dialogError = uiState.dialogError,
            onSave = { newPhoneNumber ->
                when {
                    // Checks run in order and the first failure is the only error stored: empty,
                    // then format, then a duplicate of a number at another position.
                    newPhoneNumber.isEmpty() -> {
                        onUiStateChange(
                            uiState.copy(dialogError = AddEditPhoneNumberDialogError.Empty)
                        )
                    }

                    !newPhoneNumber.isValidPhoneNumber() -> {
                        onUiStateChange(
                            uiState.copy(dialogError = AddEditPhoneNumberDialogError.Invalid)
                        )
                    }

                    // Positions other than index are searched, so saving an edit with its own
                    // number unchanged is not a duplicate.
                    phoneNumbers.hasPhoneNumberOutsideOfIndex(
                        phoneNumber = newPhoneNumber,
                        index = index,
                    ) -> {
                        onUiStateChange(
                            uiState.copy(dialogError = AddEditPhoneNumberDialogError.Duplicate)
                        )
                    }

                    else -> {
                        // With 2 numbers, an add uses index 2, and 2 - 1 < 2 appends to give 3
                        // numbers; an edit at index 0 fails the test and replaces that entry.
                        val newPhoneNumbers =
                            if (phoneNumbers.size - 1 < index) {
                                phoneNumbers + listOf(newPhoneNumber)
                            } else {
                                phoneNumbers
                                    .toMutableList()
                                    .also { it[index] = newPhoneNumber }
                            }

                        // checkAfterDialogConfirm can only switch a channel on: with useSms false
                        // and SMS pending, useSms becomes true, and a channel that is already on
                        // stays on. All dialog fields are cleared in the same copy.
                        onUiStateChange(
                            uiState.copy(
                                userNotificationPreferences = uiState.userNotificationPreferences
                                    .copy(
                                        useSms = useSms ||
                                            (
                                                uiState.checkAfterDialogConfirm ==
                                                    NotificationType.SMS
                                                ),
                                        useVoice = useVoice ||
                                            (
                                                uiState.checkAfterDialogConfirm ==
                                                    NotificationType.VOICE
                                                ),
                                        phoneNumbers = newPhoneNumbers,
                                    ),
                                showAddEditDialogForPhoneNumberWithIndex = null,
                                checkAfterDialogConfirm = null,
                                dialogError = null,
                            )
                        )
                    }
                }
            },
            onCancel = {
                onUiStateChange(
                    uiState.copy(
                        showAddEditDialogForPhoneNumberWithIndex = null,
                        dialogError = null,
                    )
                )
            },
        )
    }

    val showDeleteDialogForPhoneNumberWithIndex =
        uiState.showDeleteDialogForPhoneNumberWithIndex
    // Set from the sheet's delete action; the dialog names the number stored at that index.
    if (showDeleteDialogForPhoneNumberWithIndex != null) {
        val index = showDeleteDialogForPhoneNumberWithIndex
        val phoneNumberWithIndex = phoneNumbers.getOrNull(index)

        // Confirm removes the entry at that index and closes the dialog in a single state change.
        DeletePhoneNumberDialog(
            phoneNumber = phoneNumberWithIndex ?: "",
            onConfirm = {
                onUiStateChange(
                    uiState.copy(
                        userNotificationPreferences = uiState.userNotificationPreferences
                            .copy(
                                phoneNumbers = phoneNumbers.toMutableList()
                                    .also { it.removeAt(index) },
                            ),
                        showDeleteDialogForPhoneNumberWithIndex = null,
                    )
                )
            },
            onCancel = {
                onUiStateChange(uiState.copy(showDeleteDialogForPhoneNumberWithIndex = null))
            }
        )
    }

    // Drawn after the dialogs so the card is always present under them.
    AppointmentRemindersCard(
        modifier = modifier,
        uiState = uiState,
        onUiStateChange = onUiStateChange,
    )
}

/**
 * Reads the preferences and the user's phone-first status once and hands them to the card content
 * inside a single-item lazy column.
 */
@Composable
private fun AppointmentRemindersCard(
    modifier: Modifier = Modifier,
    uiState: AppointmentRemindersUiState.Loaded = AppointmentRemindersUiState.Loaded(),
    onUiStateChange: (AppointmentRemindersUiState) -> Unit = {},
) {
    val phoneNumbers = uiState.userNotificationPreferences.phoneNumbers
    val useSms = uiState.userNotificationPreferences.useSms
    val useVoice = uiState.userNotificationPreferences.useVoice
    val isPhoneFirstUser = uiState.user.isPhoneFirstUser()

    // The caller's modifier goes to the card content, not to the column, so the padding applies
    // inside the scrollable area.
    LazyColumn(modifier = Modifier.testTag("LazyColumn")) {
        item {
            AppointmentRemindersCardContent(
                modifier,
                isPhoneFirstUser,
                useSms,
                useVoice,
                phoneNumbers,
                onUiStateChange,
                uiState
            )
        }
    }
}

/**
 * Lists each saved number with a divider and an actions button, then an add button that is
 * disabled once the cap is reached.
 */
@Composable
internal fun PhoneNumbers(
    isPhoneFirstUser: Boolean,
    phoneNumbers: List<String>,
    onUiStateChange: (AppointmentRemindersUiState) -> Unit,
    uiState: AppointmentRemindersUiState.Loaded
) {
    phoneNumbers.forEachIndexed { index, phoneNumber ->
        Divider(modifier = Modifier.padding(vertical = 24.dp))
        // Rows are labelled from 1 while the state keeps the zero-based position, so the third
        // number shows as 3 and stores index 2.
        PhoneNumberRow(
            index = index + 1,
            phoneNumber = phoneNumber,
            // A phone-first user cannot delete the first number
            showDelete = !isPhoneFirstUser || index != 0,
            onEllipsisClick = {
                onUiStateChange(
                    uiState.copy(showBottomSheetForPhoneNumberWithIndex = index)
                )
            }
        )
    }

    SecondaryButton(
        text = stringResource(R.string.add_phone_number),
        modifier = Modifier
            .padding(top = 24.dp)
            .testTag("AddPhoneNumberButton"),
        icon = Icons.Default.Add,
        enabled = phoneNumbers.size < MAX_PHONE_NUMBERS,
        onClick = {
            onUiStateChange(
                uiState.copy(
                    showAddEditDialogForPhoneNumberWithIndex = phoneNumbers.size
                )
            )
        },
    )
}

/**
 * The default state is Loading, so this preview shows the loading indicator.
 */
@Preview(name = "Default")
@Composable
fun PreviewAppointmentRemindersScreen() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet()
    }
}

/**
 * Still Loading, but shows the header without a back button.
 */
@Preview(name = "Onboarding")
@Composable
fun PreviewAppointmentRemindersScreenOnboarding() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            isOnboarding = true,
        )
    }
}

@Preview(name = "Loading")
@Composable
fun PreviewAppointmentRemindersScreenLoading() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            uiState = AppointmentRemindersUiState.Loading
        )
    }
}

@Preview(name = "Error")
@Composable
fun PreviewAppointmentRemindersScreenError() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            uiState = AppointmentRemindersUiState.Error
        )
    }
}

@Preview(name = "With Number")
@Composable
fun PreviewAppointmentRemindersScreenWithNumber() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            uiState = mockLoaded
        )
    }
}

/**
 * Ten numbers equal the cap, so the add button shows disabled.
 */
@Preview(name = "With Max Numbers")
@Composable
fun PreviewAppointmentRemindersScreenWithMaxNumbers() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            uiState = mockLoaded.copy(
                userNotificationPreferences = mockNotificationPreferences.copy(
                    phoneNumbers = listOf(
                        "+15140000000",
                        "+1542000001",
                        "+15140000002",
                        "+15140000003",
                        "+15140000004",
                        "+15140000005",
                        "+15140000006",
                        "+15140000007",
                        "+15140000008",
                        "+15140000009",
                    )
                ),
                user = mockAddedUser,
            )
        )
    }
}

/**
 * A Loaded state built from a User with a primary phone number, to show how the first row's delete
 * option looks for such a user.
 */
@Preview(name = "Phone First")
@Composable
fun PreviewAppointmentRemindersScreenPhoneFirst() {
    PreviewTheme {
        AppointmentRemindersScreenWithBottomSheet(
            uiState = AppointmentRemindersUiState.Loaded(
                user = User(
                    firstName = "Alex",
                    lastName = "Sample",
                    primaryPhoneNumber = "+15555550100",
                    primaryEmail = "alex.sample@mail.example",
                )
            )
        )
    }
}
