package uk.co.valroro.feature.paywall.data

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.SerializedName as c_2

data class PaywallDto(
    @c_2("paywall_android_details") val paywallAndroidDetails: String? = null,
    @c_2("paywall_description") val paywallDescription: String? = null,
    @c_2("paywall_heading") val paywallHeading: String? = null,
    @SerializedName("plans") val plans: List<SubscriptionPlanDto?>? = null
) {
    /**
     * Null plans, null subscription lists and blank ids are skipped; for example two plans with
     * ids "a" and " " give just "a".
     */
    fun getPlanDetailNames(): List<String> {
        val orEmpty: List<SubscriptionPlanDto?> = plans.orEmpty()

        val listOfList = orEmpty.mapNotNull { planDto ->
            planDto?.androidSubscriptions?.mapNotNull { subDto ->
                subDto?.subscriptionId
            }
        }
        return listOfList
            .flatten()
            .filterNot { it.isBlank() }
    }
}
