/*
 * Orders Periods by approximate day count, ascending or descending per the constructor flag.
 */
package app.billing

import java.time.Period

class PeriodComparator(private val ascending: Boolean) : Comparator<Period> {

    private fun Period.approximateDays(): Long {
        // Months count as 30 days, so P1M (30) equals P30D; years fold into months.
        return toTotalMonths() * 30 + days
    }

    override fun compare(periodA: Period, periodB: Period): Int {
        val p1Approx = periodA.approximateDays()
        val p2Approx = periodB.approximateDays()
        return if (ascending) {
            p1Approx compareTo p2Approx
        } else {
            p2Approx compareTo p1Approx
        }
    }

    companion object
}
