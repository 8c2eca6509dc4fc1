package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider

// hasPlanRestrictions comes from the default implementation in PlanRestrictionProvider
data class EventButtonDto(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("secret") val secret: Boolean? = null,
        @SerializedName("subscription_plan_restrictions")
        override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
) : PlanRestrictionProvider
