package uk.co.valroro.feature.paywall.data

import fe.u_2

interface PaywallApi {
    /**
     * The response is parsed into PaywallDto.
     */
    @uh.f_2("/api/v2/paywall")
    fun getPaywall(): u_2<PaywallDto>
}
