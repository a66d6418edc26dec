/*
 * Holds the captions sheet state as a StateFlow of immutable ZmCaptionUiState values and mirrors
 * the current conference's caption messages into LiveData. A caption listener added at
 * construction refreshes the messages, and onCleared removes it. The settings callbacks move the
 * state out of setup, open and close the pane, and raise and then clear the request to hide the
 * sheet. The host reads the state and also stores whether the sheet sits in its multitask bottom
 * sheet and whether the list is scrolled to the end.
 */
package us.zoom.captions.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zipow.videobox.confapp.ConfAppProtos
import com.zipow.videobox.conference.helper.CaptionLanguageHelper
import com.zipow.videobox.conference.module.confinst.ConfInstMgr
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import us.zoom.captions.data.ZmCaptionUiState

/** The captions sheet's state and the caption messages of the current conference instance. */
class ZmCaptionMultitaskViewModel : ViewModel() {
    /**
     * A selected language below zero starts setup; for example, -1 gives setupMode true, while 0
     * or above starts outside setup.
     */
    private val uiState =
        MutableStateFlow(ZmCaptionUiState(setupMode = CaptionLanguageHelper.getSelectedLanguage() < 0))
    private val captionMessages = MutableLiveData<ArrayList<ConfAppProtos.CCMessage>>()
    /**
     * Kept in a field so that onCleared removes the same object init added.
     */
    private val captionListener = Runnable { refreshMessages() }
    /**
     * Starts true; only setScrolledToEnd changes it, and this class only stores it for the host to
     * read back.
     */
    private var scrolledToEnd = true

    /** Set by the host when it shows the captions inside its multitask bottom sheet. */
    var inMultitaskBottomSheet = false

    init {
        // Stays registered for the whole life of the view model.
        ConfInstMgr.getInstance().addCaptionListener(captionListener)
    }

    override fun onCleared() {
        ConfInstMgr.getInstance().removeCaptionListener(captionListener)
    }

    fun getUiState(): StateFlow<ZmCaptionUiState> = uiState

    fun getCaptionMessages(): LiveData<ArrayList<ConfAppProtos.CCMessage>> = captionMessages

    /** Reads the messages again; the engine may call in from its own thread. */
    fun refreshMessages() {
        // postValue works from any thread, and if several posts arrive before the main thread
        // runs, observers see only the last. The new ArrayList gives observers their own list.
        captionMessages.postValue(ArrayList(ConfInstMgr.getInstance().getCurrentConfInst().getCaptionMessages()))
    }

    /**
     * Setup mode is left as it is, so a pane opened during setup still counts as setup.
     */
    fun onSettingsShown() = uiState.update { it.copy(settingsShown = true) }

    /** Closing the pane before setup is done closes the sheet as well. */
    fun onSettingsHidden() = uiState.update { it.copy(settingsShown = false, hideMultitask = it.isSetupMode()) }

    /** Confirms the settings: setup ends and the pane closes. */
    fun onMainActionClicked() = uiState.update { it.copy(setupMode = false, settingsShown = false) }

    /**
     * Clears the hide request once the host has hidden the sheet, so the next close of the pane
     * during setup can raise it again.
     */
    fun onMultitaskHidden() = uiState.update { it.copy(hideMultitask = false) }

    fun isInMultitaskBottomSheet(): Boolean = inMultitaskBottomSheet

    /** A pane the user opened takes the screen reader to the top bar. */
    fun needTopbarAccessibilityFocus(): Boolean = uiState.value.isSettingsShown()

    fun setScrolledToEnd(scrolledToEnd: Boolean) {
        this.scrolledToEnd = scrolledToEnd
    }

    fun isScrolledToEnd(): Boolean = scrolledToEnd
}
