/*
 * Orders Periods by approximate length, ascending or descending.
 */
package billing5

import java.time.Period

class PeriodComparator(private val ascending: Boolean) : Comparator<Period> {

    companion object {}
    override fun compare(periodA: Period, periodB: Period): Int {
        val da = periodA.approximateDays()
        val db = periodB.approximateDays()
        return if (ascending) da.compareTo(db) else db.compareTo(da)
    }

    /**
     * Counts a month as 30 days and a year as 12 months, so P1Y2D gives 12*30+2 = 362.
     */
    private fun Period.approximateDays(): Long = toTotalMonths() * 30 + days
}
