/*
 * Walks the user through the tutorial pages one tap at a time and reports completion to the
 * launching activity. The activity draws TutorialScreen in the app theme. The screen keeps the
 * page index, reads each page's title and text from two parallel string arrays, and calls onDone
 * from the last page's button. The title array sets the page count, so the text array needs at
 * least as many entries.
 */
package ca.qualalor.oncallhealthandroid.compose.tutorial

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.PrimaryButton
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme

/** A few pages on what the app does; the last one finishes with RESULT_OK, back with RESULT_CANCELED. */
class ComposeTutorialActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PreviewTheme {
                // onDone runs only from the last page's button, so RESULT_OK means every page was
                // passed.
                TutorialScreen(onDone = {
                    setResult(RESULT_OK)
                    finish()
                })
            }
        }
    }
}

@Composable
fun TutorialScreen(onDone: () -> Unit) {
    val titles = stringArrayResource(R.array.tutorial_titles)
    val texts = stringArrayResource(R.array.tutorial_texts)
    // rememberSaveable keeps the page across rotation and recreation, so the user is not sent back
    // to the first page.
    var page by rememberSaveable { mutableIntStateOf(0) }
    // With three titles lastIndex is 2, so pages 0 and 1 show the next label and page 2 shows
    // get_started; an empty title array would fail at titles[page].
    val last = page == titles.lastIndex
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text(titles[page], style = MaterialTheme.typography.h5, color = colorResource(R.color.text))
        Text(texts[page], Modifier.padding(top = 16.dp), color = colorResource(R.color.text))
        Spacer(Modifier.weight(1f))
        PrimaryButton(
            text = stringResource(if (last) R.string.get_started else R.string.next),
            modifier = Modifier.fillMaxWidth(),
            onClick = { if (last) onDone() else page++ }
        )
    }
}
