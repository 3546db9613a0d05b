/*
 * Formats a Period as localized plural text, in a long and a short form, picking only the largest
 * unit present.
 */
package paywall.ui

import android.app.Application
import android.content.Context
import paywall.R
import java.time.DayOfWeek
import java.time.Period

class PeriodFormatter(
        private val context: Context
) {

    /**
     * Lets an Application be passed directly, used as its Context.
     */
    constructor(application: Application) : this(application as Context)

    fun formatPeriod(period: Period): CharSequence {
        val res = context.resources
        // Units are checked years first, then months, then days, and only one is shown; for
        // example, one year and six months formats as the years plural with 1.
        return when {
            period.years >= 1 -> res.getQuantityString(R.plurals.years, period.years, period.years)
            period.months >= 1 -> res.getQuantityString(R.plurals.months, period.months, period.months)
            else -> {
                val daysPerWeek = DayOfWeek.values().size
                // Days are shown as weeks only when they divide by seven; for example, 14 days
                // gives 2 weeks. A period with no years, months or days goes to the weeks plural
                // with 0.
                val weeks = period.days / daysPerWeek
                val days = period.days % daysPerWeek
                if (days == 0)
                    res.getQuantityString(R.plurals.weeks, weeks, weeks)
                else
                    res.getQuantityString(R.plurals.days, days, days)
            }
        }
    }

    /**
     * Same unit rules as formatPeriod, using the short plural resources.
     */
    fun formatShortPeriod(period: Period): CharSequence {
        val res = context.resources
        return when {
            period.years >= 1 -> res.getQuantityString(R.plurals.shortYears, period.years, period.years)
            period.months >= 1 -> res.getQuantityString(R.plurals.shortMonths, period.months, period.months)
            else -> {
                val daysPerWeek = DayOfWeek.values().size
                val weeks = period.days / daysPerWeek
                val days = period.days % daysPerWeek
                if (days == 0)
                    res.getQuantityString(R.plurals.shortWeeks, weeks, weeks)
                else
                    res.getQuantityString(R.plurals.shortDays, days, days)
            }
        }
    }
}
