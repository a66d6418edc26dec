/*
 * Shared Compose pieces that the app's screens build their bars, buttons and inputs from. None
 * keeps state of its own: each draws the values passed in and reports taps or edits through
 * callbacks. The caller therefore owns the state and must pass changed values back before they
 * show. Colors come from the app's color resources rather than the theme, apart from the white
 * button text.
 */
package ca.qualalor.oncallhealthandroid.compose.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ca.qualalor.oncallhealthandroid.R

/** A header's icon button: the drawable it shows and what a tap does. */
data class HeaderIconButton(@DrawableRes val icon: Int, val onClick: () -> Unit)

/** The screen's title bar, with an optional button at its start (a back chevron). */
@Composable
fun Header(title: String, startButton: HeaderIconButton? = null) {
    /**
     * navigationIcon takes a nullable composable, so with no startButton the start slot stays
     * empty instead of holding an empty button; the spoken label is always the back description,
     * whatever drawable is shown.
     */
    TopAppBar(
        title = { Text(title) },
        navigationIcon = startButton?.let { button ->
            {
                IconButton(onClick = button.onClick) {
                    Icon(painterResource(button.icon), contentDescription = stringResource(R.string.cd_back))
                }
            }
        },
        backgroundColor = colorResource(R.color.white)
    )
}

/** A bar at the bottom holding one full-width button; [title] is the button's spoken label. */
@Composable
fun BottomBar(title: String, enabled: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    // The elevation lifts the bar above content. title is set only as the button's content
    // description, so screen readers announce it while the visible label comes from content.
    Surface(elevation = 8.dp) {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().padding(16.dp).semantics { contentDescription = title }
        ) { content() }
    }
}

/**
 * Fills all the space it is given and centers an indeterminate spinner, for screens that have
 * nothing to show until data arrives.
 */
@Composable
fun FullScreenLoadingIndicator() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    useRedBackground: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The disabled colors reuse this background at half alpha, so a disabled red button stays red
    // but faded and does not turn the default grey; the text stays white either way.
    val background = colorResource(if (useRedBackground) R.color.alert else R.color.colorPrimary)
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = background,
            contentColor = Color.White,
            disabledBackgroundColor = background.copy(alpha = 0.5f),
            disabledContentColor = Color.White
        )
    ) { Text(text) }
}

@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    useRedText: Boolean = false,
    onClick: () -> Unit = {}
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = colorResource(if (useRedText) R.color.alert else R.color.colorPrimary)
        )
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so the text alone labels the button; the padding keeps the
            // icon 8 dp from the text.
            icon?.let { Icon(it, contentDescription = null, modifier = Modifier.padding(end = 8.dp)) }
            Text(text)
        }
    }
}

/** A multi-line text field that takes at most [maxCharacters]; [maxLines] -1 means no limit. */
@Composable
fun OCFreeFormTextField(
    placeholderText: String,
    maxLines: Int,
    maxCharacters: Int,
    modifier: Modifier = Modifier,
    text: String,
    showError: Boolean,
    editable: Boolean,
    onTextChange: (String) -> Unit
) {
    OutlinedTextField(
        value = text,
        onValueChange = { onTextChange(it.take(maxCharacters)) },
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholderText) },
        maxLines = if (maxLines < 0) Int.MAX_VALUE else maxLines,
        isError = showError,
        readOnly = !editable
    )
}
