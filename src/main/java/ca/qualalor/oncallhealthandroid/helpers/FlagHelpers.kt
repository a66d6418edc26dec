/*
 * Reads and writes device-local boolean flags in private preferences. Each flag is keyed by its
 * string resource's text, so changing that text makes the flag read as unset.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.content.Context
import androidx.annotation.StringRes

/** On/off flags kept on this device, keyed by a string resource; a flag never set is on. */
private fun Context.flags() = getSharedPreferences("flags", Context.MODE_PRIVATE)

fun Context.isFlagEnabled(@StringRes key: Int): Boolean = flags().getBoolean(getString(key), true)

fun Context.setFlag(@StringRes key: Int, enabled: Boolean) {
    flags().edit().putBoolean(getString(key), enabled).apply()
}
