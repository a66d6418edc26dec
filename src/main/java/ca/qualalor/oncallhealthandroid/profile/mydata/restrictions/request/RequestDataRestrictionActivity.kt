/*
 * Renders the data-restriction request from the view model's two state flows. It shows a loading
 * indicator while the client record loads and the screen once the record arrives. A failed load
 * shows an error toast and closes the activity, and a sent request closes it too. Both exits run
 * inside LaunchedEffect, so they happen once rather than on every recomposition.
 */
package ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.compose.components.FullScreenLoadingIndicator
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Hosts the request screen for the signed-in user's client record; leaves once the request is sent. */
class RequestDataRestrictionActivity : ComponentActivity() {
    private val viewModel: RequestDataRestrictionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PreviewTheme {
                val uiState = viewModel.uiState.collectAsState().value
                // Checked apart from uiState, because a failed load leaves uiState null. Without
                // this check the loading indicator would stay on screen with no way out.
                if (viewModel.loadFailed.collectAsState().value) {
                    LaunchedEffect(Unit) {
                        Toast.makeText(this@RequestDataRestrictionActivity, R.string.unexpected_error, Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
                if (uiState == null) {
                    FullScreenLoadingIndicator()
                } else {
                    // Keyed on Unit, the effect calls finish once, even though sent stays true
                    // through later recompositions.
                    if (uiState.sent) LaunchedEffect(Unit) { finish() }
                    RequestDataRestrictionScreen(
                        uiState = uiState,
                        onBackClick = ::finish,
                        onTextChange = viewModel::setText,
                        onSetShowBottomSheet = viewModel::setShowBottomSheet,
                        onSendRequest = viewModel::sendRequest
                    )
                }
            }
        }
    }
}
