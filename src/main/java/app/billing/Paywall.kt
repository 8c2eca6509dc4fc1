/*
 * Paywall model holding display text and plans; each plan's purchase state drives the current-plan
 * and purchased checks.
 */
package app.billing

import java.time.Period

data class Paywall(
    val heading: String? = null,
    val descriptionBase64: String? = null,
    val footer: String? = null,
    val plans: List<Plan> = emptyList(),
    val subscriptionPlans: List<SubscriptionPlan> = emptyList()
) {
    /**
     * Computed once at construction; picks the first plan whose state is PurchasedOnAndroid, or
     * null.
     */
    val currentPlan = plans.firstOrNull { it.purchaseState is PurchasedOnAndroid }

    fun hasPurchasedPlan(): Boolean {
        return plans.any { it.isPurchased }
    }

    data class Plan(
        val name: String,
        val subscriptionId: String,
        val subscriptionPeriod: Period,
        val price: String,
        val priceAmountMicros: Long,
        val cta: String,
        val manageSubscriptionUrl: String?,
        val title: String?,
        val descriptionBase64: String?,
        val iconUrl: String?,
        val purchaseState : PurchaseState
    ) {
        /**
         * Any state other than UnknownSource counts as purchased, a wider test than currentPlan
         * uses.
         */
        val isPurchased: Boolean
            get() = this.purchaseState != UnknownSource
    }

    companion object {
        val EMPTY = Paywall()
    }
}
