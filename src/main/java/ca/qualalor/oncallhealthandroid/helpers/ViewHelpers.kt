/*
 * showIf uses GONE, so a hidden view takes no space; the snackbar is anchored to the activity's
 * content view.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun Activity.displaySnackbar(message: String) {
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
}
