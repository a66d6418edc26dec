package us.zoom.uicommon.fragment

import androidx.fragment.app.Fragment

/** Base of the SDK's fragments. */
open class ZMFragment : Fragment()
