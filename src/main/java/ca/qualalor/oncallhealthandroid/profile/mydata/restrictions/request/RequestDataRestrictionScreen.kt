/*
 * Renders a form where the user writes a free-text request about which of their information to
 * restrict, shown under the client's full name and organization, with a send/cancel bar and a
 * discard-changes sheet. The screen holds no state of its own: every flag comes from
 * RequestDataRestrictionUiState and every action is reported upward through callbacks, so nothing
 * changes until the caller feeds updated state back. System back, the header chevron and the
 * Cancel button all go through one local check that either exits, opens the discard sheet or does
 * nothing. The sheet's Discard button calls onBackClick directly, bypassing that check.
 */
package ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.Header
import ca.qualalor.oncallhealthandroid.compose.components.HeaderIconButton
import ca.qualalor.oncallhealthandroid.compose.components.OCFreeFormTextField
import ca.qualalor.oncallhealthandroid.compose.components.PrimaryButton
import ca.qualalor.oncallhealthandroid.compose.components.SecondaryButton
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme
import ca.qualalor.oncallhealthandroid.models.ClientRecord
import ca.qualalor.oncallhealthandroid.models.getFullName

/**
 * Passed to the text field as its character cap and reused by the max-characters preview, which
 * fills the field with exactly this many characters.
 */
private const val MAX_CHARACTER_COUNT = 800

/**
 * The text field shows uiState.requestDescription and reports edits through onTextChange, so
 * typing has no visible effect unless the caller stores the new text and recomposes with it. The
 * opt-in covers ModalBottomSheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestDataRestrictionScreen(
    uiState: RequestDataRestrictionUiState,
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {},
    onTextChange: (String) -> Unit = {},
    onSetShowBottomSheet: (Boolean) -> Unit = {},
    onSendRequest: () -> Unit = {}
) {
    // Asks before discarding a typed request; does nothing while going back is blocked.
    fun tryToGoBack() {
        // canGoBack is checked first, so even with unsaved text the discard sheet never opens
        // while going back is blocked.
        if (uiState.canGoBack) {
            if (uiState.promptDiscardChanges) {
                onSetShowBottomSheet(true)
            } else {
                // Reached only when there is nothing to discard, so the screen is left at once
                // without the sheet.
                onBackClick()
            }
        }
    }

    // Always enabled, so the system back press is consumed even when tryToGoBack decides not to
    // act, and the screen stays put in that case.
    BackHandler {
        tryToGoBack()
    }

    // innerPadding from the Scaffold keeps the scrolling content clear of the header and the
    // bottom bar, whose Cancel shares the same back logic as the header button.
    Scaffold(
        topBar = {
            Header(
                title = stringResource(R.string.request_data_restriction_title),
                startButton = HeaderIconButton(
                    icon = R.drawable.ic_chevron_left,
                    onClick = { tryToGoBack() }
                )
            )
        },
        bottomBar = {
            RequestDataRestrictionBottomBar(
                sending = uiState.sending,
                showFailedToSendError = uiState.showFailedToSendError,
                onCancel = { tryToGoBack() },
                onSendRequest = onSendRequest
            )
        },
        backgroundColor = colorResource(R.color.background),
        modifier = modifier
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(R.string.user),
                color = colorResource(R.color.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = uiState.clientRecord.getFullName(),
                color = colorResource(R.color.text),
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
            Text(
                text = stringResource(R.string.agency),
                color = colorResource(R.color.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 16.dp)
            )
            // organizationName is nullable; an empty string keeps the text in place with nothing
            // shown.
            Text(
                text = uiState.clientRecord.organizationName ?: "",
                color = colorResource(R.color.text),
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
            Text(
                text = stringResource(R.string.request),
                color = colorResource(R.color.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 16.dp)
            )
            // Muted color and a smaller 4dp top gap set this hint apart as a subtitle under the
            // Request heading.
            Text(
                text = stringResource(R.string.what_info_to_restrict),
                color = colorResource(R.color.minimum),
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
            // editable turns false while sending, so the text cannot change under a request in
            // flight; showEmptyError both marks the field and drives the message below it.
            OCFreeFormTextField(
                placeholderText = stringResource(R.string.enter_message_here),
                maxLines = -1,
                maxCharacters = MAX_CHARACTER_COUNT,
                modifier = Modifier.padding(top = 12.dp),
                text = uiState.requestDescription,
                showError = uiState.showEmptyError,
                editable = !uiState.sending,
                onTextChange = onTextChange
            )
            // Shown only when the state flags an empty submission; this screen never sets that
            // flag itself.
            if (uiState.showEmptyError) {
                Text(
                    text = stringResource(R.string.enter_request_before_submitting),
                    color = colorResource(R.color.alert),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }

    // Visibility comes from state rather than local memory, so the sheet stays up as long as
    // showBottomSheet is true; swiping it away or tapping outside calls
    // onSetShowBottomSheet(false).
    if (uiState.showBottomSheet) {
        ModalBottomSheet(
            onDismissRequest = { onSetShowBottomSheet(false) }
        ) {
            DiscardChangesBottomSheetContent(
                onSetShowBottomSheet = onSetShowBottomSheet,
                onBackClick = onBackClick
            )
        }
    }
}

/**
 * Lays out the discard prompt as a title row with a close icon, the warning text and two stacked
 * buttons. Close and Cancel both only hide the sheet; Discard alone leaves the screen, through
 * onBackClick with no further check. The opt-in covers
 * LocalMinimumInteractiveComponentEnforcement.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DiscardChangesBottomSheetContent(
    onSetShowBottomSheet: (Boolean) -> Unit,
    onBackClick: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        color = colorResource(R.color.headers)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.discard_changes_title),
                    color = colorResource(R.color.text),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                // The weighted spacer takes all free width, pushing the close icon to the far end
                // of the row.
                Spacer(modifier = Modifier.weight(1f))
                IconButton(
                    onClick = { onSetShowBottomSheet(false) }
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = stringResource(R.string.cd_close),
                        tint = colorResource(R.color.icon_highlight)
                    )
                }
            }
            // The two sentences are separate string resources joined with one space into a single
            // paragraph.
            Text(
                text = stringResource(R.string.exit_without_saving_prompt) + " " + stringResource(R.string.request_will_not_be_sent),
                color = colorResource(R.color.text),
                fontSize = 17.sp,
                modifier = Modifier
                    .padding(top = 38.dp)
            )
            // Turns off Material's minimum touch-target enforcement for everything inside, so
            // components that would otherwise be enlarged to the minimum interactive size keep
            // their own size.
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // Calls onBackClick directly rather than tryToGoBack, so discarding works even
                // though promptDiscardChanges is still true at this point.
                SecondaryButton(
                    text = stringResource(R.string.discard_changes),
                    enabled = true,
                    useRedText = true,
                    onClick = { onBackClick() }
                )
                SecondaryButton(
                    text = stringResource(R.string.cancel),
                    enabled = true,
                    useRedText = false,
                    onClick = { onSetShowBottomSheet(false) }
                )
            }
        }
    }
}

/**
 * Draws a divider above a white panel holding either a disabled Sending button or Cancel and Send
 * side by side, with a failure message above either when flagged.
 */
@Composable
private fun RequestDataRestrictionBottomBar(
    sending: Boolean,
    showFailedToSendError: Boolean,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit = {},
    onSendRequest: () -> Unit = {}
) {
    Column(modifier = modifier) {
        Divider(color = colorResource(R.color.stroke))
        Surface(
            color = colorResource(R.color.white)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Independent of sending, so if both flags are true the failure message appears
                // above the Sending button.
                if (showFailedToSendError) {
                    Text(
                        text = stringResource(R.string.failed_to_send_request),
                        color = colorResource(R.color.alert),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                }
                // While sending, Cancel is removed entirely, leaving only the header and system
                // back as exits, both still gated by canGoBack.
                if (sending) {
                    PrimaryButton(
                        text = stringResource(R.string.sending_label),
                        enabled = false,
                        useRedBackground = true
                    )
                } else {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both buttons take weight 1f, so they split the row width evenly after
                        // the 10dp gap.
                        SecondaryButton(
                            text = stringResource(R.string.cancel),
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .weight(1f),
                            enabled = true,
                            onClick = onCancel
                        )
                        // This bar does no check on the text; it just calls onSendRequest, and any
                        // empty-request handling happens wherever that callback leads.
                        PrimaryButton(
                            text = stringResource(R.string.send),
                            modifier = Modifier.weight(1f),
                            enabled = true,
                            onClick = onSendRequest
                        )
                    }
                }
            }
        }
    }
}

/**
 * Each preview passes the same client record and no-op callbacks and varies only the state flags
 * it shows; this one uses the default state with no text.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRequestDataRestrictionScreenEmpty() {
    PreviewTheme {
        RequestDataRestrictionScreen(
            uiState = RequestDataRestrictionUiState(
                clientRecord = ClientRecord(
                    id = "1",
                    firstName = "John",
                    lastName = "Doe",
                    organizationId = "2",
                    organizationName = "Example Agency"
                )
            ),
            onBackClick = {},
            onSetShowBottomSheet = {},
            onTextChange = {},
            onSendRequest = {}
        )
    }
}

/**
 * Sets showEmptyError with an empty description, showing the field's error styling and the message
 * below it.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRequestDataRestrictionScreenEmptyError() {
    PreviewTheme {
        RequestDataRestrictionScreen(
            uiState = RequestDataRestrictionUiState(
                clientRecord = ClientRecord(
                    id = "1",
                    firstName = "John",
                    lastName = "Doe",
                    organizationId = "2",
                    organizationName = "Example Agency"
                ),
                showEmptyError = true
            ),
            onBackClick = {},
            onSetShowBottomSheet = {},
            onTextChange = {},
            onSendRequest = {}
        )
    }
}

/**
 * With sending true, the field is read-only and the bottom bar shows only the disabled Sending
 * button.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRequestDataRestrictionScreenSending() {
    PreviewTheme {
        RequestDataRestrictionScreen(
            uiState = RequestDataRestrictionUiState(
                clientRecord = ClientRecord(
                    id = "1",
                    firstName = "John",
                    lastName = "Doe",
                    organizationId = "2",
                    organizationName = "Example Agency"
                ),
                requestDescription = "Test message",
                sending = true
            ),
            onBackClick = {},
            onSetShowBottomSheet = {},
            onTextChange = {},
            onSendRequest = {}
        )
    }
}

/**
 * Failure flag without sending shows the error text above the normal Cancel and Send row.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRequestDataRestrictionScreenFailedToSendError() {
    PreviewTheme {
        RequestDataRestrictionScreen(
            uiState = RequestDataRestrictionUiState(
                clientRecord = ClientRecord(
                    id = "1",
                    firstName = "John",
                    lastName = "Doe",
                    organizationId = "2",
                    organizationName = "Example Agency"
                ),
                requestDescription = "Test message",
                sending = false,
                showFailedToSendError = true
            ),
            onBackClick = {},
            onSetShowBottomSheet = {},
            onTextChange = {},
            onSendRequest = {}
        )
    }
}

/**
 * Fills the description to exactly the 800-character cap to show the field at its limit.
 */
@Preview(showBackground = true)
@Composable
fun PreviewRequestDataRestrictionScreenMaxCharacters() {
    PreviewTheme {
        RequestDataRestrictionScreen(
            uiState = RequestDataRestrictionUiState(
                clientRecord = ClientRecord(
                    id = "1",
                    firstName = "John",
                    lastName = "Doe",
                    organizationId = "2",
                    organizationName = "Example Agency"
                ),
                requestDescription = "a".repeat(MAX_CHARACTER_COUNT),
                sending = false,
                showFailedToSendError = false
            ),
            onBackClick = {},
            onSetShowBottomSheet = {},
            onTextChange = {},
            onSendRequest = {}
        )
    }
}

/**
 * Renders the sheet body on its own, outside ModalBottomSheet, so its layout can be checked
 * without opening a sheet.
 */
@Preview(showBackground = true)
@Composable
fun PreviewDiscardChangesBottomSheetContent() {
    PreviewTheme {
        DiscardChangesBottomSheetContent(
            onSetShowBottomSheet = {},
            onBackClick = {}
        )
    }
}
