/*
 * Shows a confirmation dialog about unsaved changes, built on StackDialog. The title and
 * description come from string resources, a discard button passed as the dialog content calls
 * onDiscard, and the secondary back-to-editing button calls onDismiss. Both callbacks default to
 * doing nothing, so the preview can call it with no arguments.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.PrimaryButton
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme

@Composable
fun UnsavedChangesDialog(
        onDiscard: () -> Unit = {},
        onDismiss: () -> Unit = {}) {

    // The title is built as an annotated string so the whole text carries the text color resource.
    val title = (buildAnnotatedString {
        withStyle(SpanStyle(color = colorResource(id = R.color.text))) {
            append(stringResource(id = R.string.unsaved_changes))
        }
    })

    // The discard button is tagged DiscardButton for UI tests and padded 24dp below the
    // description.
    StackDialog(
            title = title,
            description = stringResource(id = R.string.unsaved_changes_notification),
            content = {
                PrimaryButton(
                        stringResource(id = R.string.discard_changes),
                        modifier = Modifier
                                .padding(top = 24.dp)
                                .fillMaxWidth()
                                .testTag("DiscardButton"),
                        enabled = true,
                        onClick = onDiscard)
            },
            secondaryButtonText = R.string.back_to_editing,
            onSecondaryButtonClicked = onDismiss)

}

@Preview("Unsaved changes dialog")
@Composable
fun PreviewUnsavedChangesDialog() {
    PreviewTheme {
        UnsavedChangesDialog()
    }
}
