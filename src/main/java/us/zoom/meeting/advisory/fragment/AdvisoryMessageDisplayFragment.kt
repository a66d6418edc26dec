package us.zoom.meeting.advisory.fragment

import androidx.fragment.app.Fragment

/** A screen that lists the advisory messages; answered through its activity's view model. */
class AdvisoryMessageDisplayFragment : Fragment()
