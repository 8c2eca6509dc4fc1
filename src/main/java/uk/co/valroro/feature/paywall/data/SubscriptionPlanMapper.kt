/*
 * Turns a restriction provider's plan entries into SubscriptionPlans and hides them all when the
 * user has already bought any of them, judged by matching plan names against purchased
 * subscription ids.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.Paywall
import app.billing.SubscriptionPlan

class SubscriptionPlanMapper(private val subscriptionPlanDtoMapper: SubscriptionPlanMapper2) {

    fun filterAvailablePlans(
        paywall: Paywall, subscriptionScope: PlanRestrictionProvider
    ): List<SubscriptionPlan> {
        val plans = mapRestrictions(subscriptionScope)

        val subscribedPlansById = paywall.plans
            .filter { it.isPurchased }
            .associateBy { it.subscriptionId }

        //if the user is subscribed to one of the plans we do not display applicable purchase plans
        val plansAvailable = plans
            .none { subscribedPlansById[it.name] != null }
        // For example, mapped names [monthly, annual] with annual purchased give an empty list.
        // With nothing purchased, both plans are returned.
        return if (plansAvailable) plans else emptyList()
    }

    fun mapRestrictions(subscriptionScope: PlanRestrictionProvider): List<SubscriptionPlan> =
        subscriptionScope.subscriptionPlanRestrictions
            .orEmpty()
            .filterNotNull()
            .mapNotNull { it.subscription?.let { subscriptionPlanDtoMapper.mapToPlan(it) } }
}
