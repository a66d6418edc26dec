/*
 * Routes back presses to fragments that implement ActivityEventListener, newest first, and falls
 * back to the default back behaviour only when no fragment consumes the press. Of the listener's
 * methods, only onBackPressed is called here.
 */
package com.zipow.videobox

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/** A meeting screen that hands back presses to its fragments before closing. */
open class SimpleActivity : FragmentActivity() {

    /** Activity events for a fragment shown in a [SimpleActivity]. */
    interface ActivityEventListener {
        /** True when the fragment consumed the back press. */
        fun onBackPressed(): Boolean
        fun onSearchRequested(): Boolean
        fun onTipLayerTouched(): Boolean
        fun onKeyboardOpen()
        fun onKeyboardClosed()
        fun onSofKeyboardOpen()
        fun onSoftKeyboardClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // the most recently added fragment is asked first
                val listeners = supportFragmentManager.fragments.filterIsInstance<ActivityEventListener>()
                // none stops at the first listener that returns true, so older fragments are not
                // asked once a newer one consumes the press.
                if (listeners.asReversed().none { it.onBackPressed() }) {
                    // Disabling this callback before re-dispatching lets the dispatcher reach the
                    // next callback or the default behaviour instead of coming back here. The
                    // callback is re-enabled for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }
}
