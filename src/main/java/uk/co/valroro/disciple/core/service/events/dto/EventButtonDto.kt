package uk.co.valroro.disciple.core.service.events.dto

import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName as JsonName

// hasPlanRestrictions comes from the default implementation in PlanRestrictionProvider
data class EventButtonDto(
        @JsonName("id") val id: Int? = null,
        @JsonName("title") val title: String? = null,
        @JsonName("url") val url: String? = null,
        @JsonName("secret") val secret: Boolean? = null,
        @JsonName("subscription_plan_restrictions")
        override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
) : PlanRestrictionProvider
