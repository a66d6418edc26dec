package ca.qualalor.oncallhealthandroid.fragments

import ca.qualalor.oncallhealthandroid.activities.OCActivity

/** Base of the app's screens that show one fragment. */
open class OCFragmentActivity : OCActivity()
