/*
 * Holds the paywall response fields mapped by Gson and derives the store product ids to query from
 * its nested plans.
 */
package uk.co.valroro.feature.paywall.data

import com.google.gson.annotations.SerializedName

data class PaywallDto(
    @SerializedName("paywall_android_details") val paywallAndroidDetails: String? = null,
    @SerializedName("paywall_description") val paywallDescription: String? = null,
    @SerializedName("paywall_heading") val paywallHeading: String? = null,
    @SerializedName("plans") val plans: List<SubscriptionPlanDto?>? = null
) {
    fun getPlanDetailNames(): List<String> {
        val orEmpty: List<SubscriptionPlanDto?> = plans.orEmpty()

        val listOfList = orEmpty.mapNotNull { planDto ->
            planDto?.androidSubscriptions?.mapNotNull { subDto ->
                subDto?.subscriptionId
            }
        }
        // Nulls are skipped at every level and blanks are dropped afterwards. For example, plans
        // [A(subs "m", null, " "), null] yield ["m"], and duplicate ids are kept.
        return listOfList
            .flatten()
            .filterNot { it.isBlank() }
    }
}
