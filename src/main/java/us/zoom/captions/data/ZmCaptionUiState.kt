/*
 * Immutable snapshot of the captions sheet's flags: callers change it only by copying, and the
 * getters are what the screens read.
 */
package us.zoom.captions.data

/**
 * What the captions sheet shows: setup runs until the first caption language is confirmed; the
 * settings pane is open during setup or when the user opened it.
 */
data class ZmCaptionUiState(
    private val setupMode: Boolean = false,
    private val settingsShown: Boolean = false,
    private val hideMultitask: Boolean = false
) {
    fun isSetupMode(): Boolean = setupMode

    /**
     * For example, setupMode true with settingsShown false still gives true.
     */
    fun isSettingsRequired(): Boolean = setupMode || settingsShown

    fun isSettingsShown(): Boolean = settingsShown

    fun needHideMultitask(): Boolean = hideMultitask
}
