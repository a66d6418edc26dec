/*
 * Draws a centered column with a failure message above a Retry button. The caller's modifier comes
 * first, then 24dp of padding. The button just calls retry and leaves any reloading state to the
 * caller.
 */
package ca.qualalor.oncallhealthandroid.myhealth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.SecondaryButton

/** What failed to load, and a button that loads it again. */
@Composable
fun ErrorWithRetry(message: String, modifier: Modifier = Modifier, retry: () -> Unit) {
    Column(
        modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, textAlign = TextAlign.Center)
        // The 16dp top padding separates the button from the message.
        SecondaryButton(stringResource(R.string.retry), Modifier.padding(top = 16.dp), onClick = retry)
    }
}
