/*
 * Passes initialState to every model it makes and ignores modelClass; the unchecked cast assumes
 * the advisory center model is requested.
 */
package us.zoom.meeting.advisory.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import us.zoom.meeting.advisory.state.AdvisoryDisclaimerState

/** Makes the center's view model, starting from [initialState] when one is given. */
class AdvisoryMessageCenterViewModelFactory(private val initialState: AdvisoryDisclaimerState?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AdvisoryMessageCenterViewModel(initialState) as T
}
