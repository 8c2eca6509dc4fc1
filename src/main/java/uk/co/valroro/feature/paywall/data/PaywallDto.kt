package uk.co.valroro.feature.paywall.data

import kc.c_2

data class PaywallDto(
    @c_2("paywall_android_details") val paywallAndroidDetails: String? = null,
    @c_2("paywall_description") val paywallDescription: String? = null,
    @c_2("paywall_heading") val paywallHeading: String? = null,
    @c_2("plans") val plans: List<PlanDto?>? = null
) {
    /**
     * Null plans, null subscription lists and blank ids are skipped; for example two plans with
     * ids "a" and " " give just "a".
     */
    fun getPlanDetailNames(): List<String> {
        val orEmpty: List<PlanDto?> = plans.orEmpty()

        val listOfList = orEmpty.mapNotNull { planDto ->
            planDto?.androidSubscriptions?.mapNotNull { subDto ->
                subDto?.readSubscriptionId()
            }
        }
        return listOfList
            .flatten()
            .filterNot { it.isBlank() }
    }
}
