package us.zoom.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/** The lifecycle of the fragment's view, or null while it has none. */
fun Fragment.getViewLifecycleOwnerOrNull(): LifecycleOwner? = viewLifecycleOwnerLiveData.value
