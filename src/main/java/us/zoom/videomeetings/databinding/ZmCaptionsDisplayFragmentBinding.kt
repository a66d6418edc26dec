/*
 * Binds the captions layout's root and its two children found by id; inflate always inflates
 * detached and adds the root itself only when asked, so one path serves both cases.
 */
package us.zoom.videomeetings.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import us.zoom.videomeetings.R

/** View binding for `zm_captions_display_fragment.xml`. */
class ZmCaptionsDisplayFragmentBinding private constructor(
    val root: FrameLayout,
    @JvmField val captionRecyclerView: RecyclerView,
    @JvmField val settingsFragmentContainer: FrameLayout
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.zm_captions_display_fragment, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }

        /**
         * The root is cast to FrameLayout, so a layout with another root type throws
         * ClassCastException here.
         */
        @JvmStatic
        fun bind(rootView: View) = ZmCaptionsDisplayFragmentBinding(
            rootView as FrameLayout,
            rootView.findViewById(R.id.captionRecyclerView),
            rootView.findViewById(R.id.settingsFragmentContainer)
        )
    }
}
