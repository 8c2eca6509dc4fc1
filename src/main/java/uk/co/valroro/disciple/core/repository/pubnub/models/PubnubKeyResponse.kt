/*
 * Repository-level holder for the PubNub publish key, nullable and null by default.
 */
package uk.co.valroro.disciple.core.repository.pubnub.models

data class PubnubKeyResponse(
        val pubnubPublishKey: String? = null
)
