/*
 * Formats a java.time.Period as a localized plural string, short or long, naming only its largest
 * unit: years, then months, then weeks or days. Both methods make the same unit choice and differ
 * only in which plural resources they read.
 */
package paywall

import android.app.Application
import android.content.Context
import app.ui.PluralIds
import java.time.DayOfWeek
import java.time.Period

class PeriodFormatter(private val context: Context) {

    /**
     * Lets an Application be passed in; it goes to the primary constructor as a plain Context.
     */
    constructor(application: Application) : this(application as Context)

    fun formatPeriodShort(period: Period): CharSequence {
        val res = context.resources

        return when {
            // Only the top unit is shown: a period of 1 year and 6 months formats as years alone,
            // and the months are dropped.
            period.years >= 1 -> res.getQuantityString(
                PluralIds.shortYears, period.years, period.years
            )

            period.months >= 1 -> res.getQuantityString(
                PluralIds.shortMonths, period.months, period.months
            )

            else -> {
                // DayOfWeek has seven constants, so this is the number of days in a week.
                val dayInWeek = DayOfWeek.values().size

                val weeks = period.days / dayInWeek
                val days = period.days % dayInWeek

                // Whole weeks only when the days divide evenly: 14 days gives "2 weeks", 10 days
                // gives "10 days" because the full day count is shown.
                if (days == 0) {
                    // A zero-day period also comes here, since 0 % 7 is 0, and is formatted as 0
                    // weeks.
                    res.getQuantityString(PluralIds.shortWeeks, weeks, weeks)
                } else {
                    res.getQuantityString(PluralIds.shortDays, period.days, period.days)
                }
            }
        }
    }

    fun formatPeriodLong(period: Period): CharSequence {
        val res = context.resources

        return when {
            period.years >= 1 -> res.getQuantityString(
                PluralIds.longYears, period.years, period.years
            )

            period.months >= 1 -> res.getQuantityString(
                PluralIds.longMonths, period.months, period.months
            )

            else -> {
                val dayInWeek = DayOfWeek.values().size

                val weeks = period.days / dayInWeek
                val days = period.days % dayInWeek

                // Same rule as the short form: 21 days gives three weeks, while 9 days gives nine
                // days.
                if (days == 0) {
                    res.getQuantityString(PluralIds.longWeeks, weeks, weeks)
                } else {
                    res.getQuantityString(PluralIds.longDays, period.days, period.days)
                }
            }
        }
    }
}
