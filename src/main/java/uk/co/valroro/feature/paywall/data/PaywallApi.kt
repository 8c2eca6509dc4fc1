/*
 * Retrofit declaration of a GET to the v2 paywall, emitted once as PaywallDto.
 */
package uk.co.valroro.feature.paywall.data

import io.reactivex.Single

interface PaywallApi {
    @retrofit2.http.GET("/api/v2/paywall")
    fun getPaywall(): Single<PaywallDto>
}
