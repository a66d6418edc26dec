package ca.qualalor.oncallhealthandroid.helpers

import android.content.Context
import android.content.res.Configuration

/** Large and extra-large screens get the split views. */
fun isTablet(context: Context): Boolean =
    (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
