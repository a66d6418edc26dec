/*
 * Gives the captions screens their view model factory through one shared module object that owns a
 * single container.
 */
package us.zoom.captions

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import us.zoom.captions.ui.ZmCaptionMultitaskViewModel

/** The captions module: holds what its screens are built from. */
class ZmCaptionServiceImpl private constructor() {
    val captionDIContainer = ZmCaptionDIContainer()

    companion object {
        private val instance = ZmCaptionServiceImpl()

        @JvmStatic
        fun getInstance(): ZmCaptionServiceImpl = instance
    }
}

class ZmCaptionDIContainer {
    /**
     * Each call builds a new factory, and a ViewModelProvider asks it for a fresh
     * ZmCaptionMultitaskViewModel only when none is stored yet.
     */
    fun provideMultitaskViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { ZmCaptionMultitaskViewModel() }
    }
}
