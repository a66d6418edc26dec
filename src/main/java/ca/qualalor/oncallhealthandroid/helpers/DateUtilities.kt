/*
 * Formats the time left until a date as localized plural phrases.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.content.Context
import ca.qualalor.oncallhealthandroid.R
import java.util.Date

class DateUtilities(private val context: Context) {
    /** The time left until [date] in its two largest units, e.g. "1 hour 50 minutes"; null once it has come. */
    fun timeUntil(date: Date): String? {
        // Adding 59,999 rounds up to whole minutes: 6,570,000 ms (1 h 49 min 30 s) gives 110, so
        // any future time shows at least 1 minute.
        val minutes = ((date.time - System.currentTimeMillis() + 59_999) / 60_000).toInt()
        if (minutes <= 0) return null
        // Zero units are dropped before take(2): 110 minutes gives 1 hour 50 minutes, and 1,445
        // gives 1 day 5 minutes, skipping the empty hour.
        return listOf(R.plurals.days to minutes / 1440, R.plurals.hours to minutes / 60 % 24, R.plurals.minutes to minutes % 60)
            .filter { it.second > 0 }
            .take(2)
            .joinToString(" ") { (plural, count) -> context.resources.getQuantityString(plural, count, count) }
    }
}
