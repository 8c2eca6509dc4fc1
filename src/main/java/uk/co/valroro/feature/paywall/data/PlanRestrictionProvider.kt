/*
 * Supplies the optional plan restrictions for a paywall. hasPlanRestrictions is true only when the
 * list holds at least one non-null entry, so NoPlanRestrictions, whose list is null, always
 * reports false.
 */
package uk.co.valroro.feature.paywall.data

import com.google.gson.annotations.SerializedName

interface PlanRestrictionProvider {
    val subscriptionPlanRestrictions: List<PlanRestrictionDto?>?

    fun hasPlanRestrictions(): Boolean = subscriptionPlanRestrictions.orEmpty().filterNotNull().isNotEmpty()

    data class PlanRestrictionDto(
        @SerializedName("subscription")
        val subscription: SubscriptionPlanDto? = null
    )

    companion object NoPlanRestrictions : PlanRestrictionProvider {
        override val subscriptionPlanRestrictions: List<PlanRestrictionDto?>? = null
    }
}
