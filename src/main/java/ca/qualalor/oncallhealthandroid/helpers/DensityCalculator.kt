/*
 * Converts dp to pixels, rounded: 16 dp at density 2.625 is 42 px.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.content.Context
import kotlin.math.roundToInt

object DensityCalculator {
    /** [dp] density-independent pixels in pixels. */
    fun calculate(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
