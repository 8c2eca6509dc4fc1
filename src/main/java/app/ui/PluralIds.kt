/*
 * Exposes R.plurals ids for years, months, weeks and days in a short and a long form, so a period
 * label can pick its resource by unit and by length.
 */
package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the plural resources of the paywall's subscription periods.
 */
object PluralIds {
    val shortYears = R.plurals.paywall_period_short_years
    val shortMonths = R.plurals.paywall_period_short_months
    val shortWeeks = R.plurals.paywall_period_short_weeks
    val shortDays = R.plurals.paywall_period_short_days
    val longYears = R.plurals.paywall_period_long_years
    val longMonths = R.plurals.paywall_period_long_months
    val longWeeks = R.plurals.paywall_period_long_weeks
    val longDays = R.plurals.paywall_period_long_days
}
