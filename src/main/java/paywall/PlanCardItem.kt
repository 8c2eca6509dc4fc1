/*
 * Wraps a plan with an optional inclusion flag and purchased-plan price, deriving button
 * enablement and whether a manage action applies.
 */
package paywall

import app.billing.Paywall.Plan

data class PlanCardItem(
    val plan: Plan,
    val isIncluded: Boolean? = null,
    val purchasedPlanPrice: Long? = null
) {

    val isEnabled: Boolean
        get() {
            val isIncluded = isIncluded ?: true

            return when {
                purchasedPlanPrice == null -> isIncluded
                // A null isIncluded counts as included. With a purchased price of 5,000,000
                // micros, a 3,000,000-micro plan is disabled and a 6,000,000-micro plan is
                // enabled.
                !isIncluded || plan.priceAmountMicros < purchasedPlanPrice -> false
                else -> true
            }
        }

    val isPurchasedPlanNamed: Boolean
        get() {
            return plan.isPurchased && plan.manageSubscriptionUrl?.isBlank(
            ) == false
        }

    class PlanCardItemFactory {
        /**
         * Inclusion is set only when required names exist and the plan is unpurchased.
         */
        fun create(plan: Plan, requiredSubscriptions: Set<String>): PlanCardItem {
            return if (requiredSubscriptions.isNotEmpty() && plan.isPurchased.not()) {
                PlanCardItem(
                    plan,
                    requiredSubscriptions.contains(plan.name)
                )
            } else {
                PlanCardItem(plan)
            }
        }
    }
}
