/*
 * Groups a Paywall's plans by subscription period for display, together with the names of
 * subscriptions the caller requires. The factory sorts periods with PeriodComparator(true) and
 * each period's plans by price. When there are several periods, it keeps only plans whose name
 * also appears in another period. Last, if a plan is already owned, it keeps only that plan's
 * period. The entity then offers a flat plan list, a lookup of the first required plan's index in
 * it, and period-count checks.
 */
package paywall

import app.billing.PeriodComparator
import app.billing.Paywall
import java.time.Period
import kotlin.LazyThreadSafetyMode.NONE

class PaywallUiEntity(
    val paywall: Paywall,
    val periodPlans: Map<Period, List<Paywall.Plan>>,
    val requiredSubscriptions: Set<String>,
) {

    /**
     * Counts distinct plan names across all periods, so the result is true for one name offered in
     * several periods. For example, "a" in a monthly and a yearly period gives one key. Computed
     * once on first read, with no locking.
     */
    private val singlePeriod = lazy(NONE) {
        periodPlans.values
            .flatten()
            .associateBy { it.name }
            .count() == 1
    }

    /**
     * Flattened again on each access, in map order: periods in sorted order, then plans by
     * ascending price within each period.
     */
    val plans get() = periodPlans.values.flatten()

    val isSinglePeriod get() = singlePeriod.value

    class PaywallUiEntityFactory {

        fun excludeUnavailablePeriods(paywall: Paywall, periodPlans: Map<Period, List<Paywall.Plan>>): Map<Period, List<Paywall.Plan>> {
            // With no current plan every period is kept; otherwise only the current plan's period
            // stays, and the map is empty if that period has no entry.
            val currentPlan = paywall.currentPlan ?: return periodPlans // there is no purchased plans
            val exclude = periodPlans.keys - currentPlan.subscriptionPeriod // periods that not equal to current period
            return periodPlans.minus(exclude) // exclude them from all periods
        }

        fun create(paywall: Paywall, requiredSubscriptions: Set<String>): PaywallUiEntity {
            // Both maps are filled in one pass over all plans; periodNames keeps every name even
            // after plans are later filtered.
            val periodPlans = mutableMapOf<Period, MutableList<Paywall.Plan>>()
            val periodNames = mutableMapOf<Period, MutableSet<String>>()

            for (plan in paywall.plans) {
                val period = plan.subscriptionPeriod
                val subscriptions = periodPlans[period]
                val names = periodNames[period]

                if (subscriptions == null) {
                    periodPlans[period] = mutableListOf(plan) // create period with one subscription
                } else {
                    subscriptions.add(plan) // add subscription to period
                }

                if (names == null) {
                    periodNames[period] = mutableSetOf(plan.name) // create period with one subscription name
                } else {
                    names.add(plan.name) // add subscription name to period
                }
            }

            val sortedPeriodPlans = periodPlans
                .toSortedMap(PeriodComparator(true)) // sort periods by value
            val sortedPeriods = sortedPeriodPlans
                .mapNotNull { (period, plans) ->
                    if (plans.size > 1) {
                        // Sorts the list in place, cheapest first; a single plan needs no sort.
                        plans.sortBy { it.priceAmountMicros }
                    }

                    // with several periods, keep only plans whose subscription is also offered in another period
                    val excludeSubscriptionsDeduplication = sortedPeriodPlans.size != 1
                    val subscriptionNames = if (excludeSubscriptionsDeduplication) {
                        // calculate exclude subscription names
                        val subscriptionNames = periodNames.toMutableMap()
                        // Drops only this period's own names, so the filter below checks other
                        // periods. For example, with monthly {a, b} and yearly {a}, both keep "a"
                        // and "b" is dropped.
                        subscriptionNames.remove(period) // remove self subscription names

                        val excludeNames = subscriptionNames.values.flatten().toSet()

                        plans
                            .filter { it.name in excludeNames } // keep subscriptions offered in other periods too
                    } else {
                        plans
                    }

                    // A period left with no plans is dropped from the result.
                    if (subscriptionNames.isNotEmpty()) {
                        period to subscriptionNames
                    } else null
                }
                .toMap()

            return PaywallUiEntity(
                paywall = paywall,
                periodPlans = excludeUnavailablePeriods(paywall, sortedPeriods),
                requiredSubscriptions = requiredSubscriptions
            )
        }
    }

    /**
     * Returns the position in plans of the first plan whose name is in requiredSubscriptions, or
     * null when no plan matches.
     */
    fun findRequiredPlanIndex(): Int? {
        val allPlans = plans
        return allPlans.find { requiredSubscriptions.contains(it.name) }
            ?.let { requiredPlan ->
                allPlans.indexOf(requiredPlan).takeIf { it != -1 }
            }
    }

    fun hasMultiplePeriods(): Boolean {
        // Needs more than one period key and at least one plan in the flattened list.
        return periodPlans.size > 1 && plans.isNotEmpty()
    }

    /**
     * Compares only the three constructor values; the lazy singlePeriod cache is not part of
     * equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaywallUiEntity) return false

        if (paywall != other.paywall) return false
        if (periodPlans != other.periodPlans) return false
        if (requiredSubscriptions != other.requiredSubscriptions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paywall.hashCode()
        result = 31 * result + periodPlans.hashCode()
        result = 31 * result + requiredSubscriptions.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaywallUIEntity(paywall=$paywall, periodPlans=$periodPlans, requiredSubscriptions=$requiredSubscriptions)"
    }

}
