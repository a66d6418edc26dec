/*
 * A text view whose visibility is its only state: it starts GONE, show makes it VISIBLE and hide
 * makes it GONE again, so calls may repeat in any order.
 */
package ca.qualalor.oncallhealthandroid.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A small "loading" notice over the screen; hidden until [show]. */
class LoadingToast(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
