/*
 * Plan helpers for purchase tokens and upgrade classification.
 */
package app.billing

val Paywall.Plan.purchaseToken: String
    get() {
        return (purchaseState as? PurchasedOnAndroid)?.purchaseToken ?: error("for purchaseState $purchaseState there is no valid token to consume")
    }

infix fun Paywall.Plan.isUpgrade(newPlan: Paywall.Plan): Boolean {
    // Equal or lower price is never an upgrade; higher price needs the same period.
    return if (newPlan.priceAmountMicros <= this.priceAmountMicros) {
        false
    } else {
        subscriptionPeriod == newPlan.subscriptionPeriod
    }
}
