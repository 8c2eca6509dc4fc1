/*
 * Carries the publish key, which is nullable and null by default, so callers must handle a reply
 * that lacks it.
 */
package uk.co.valroro.disciple.core.service.pubnub.dto

data class PubnubKeyResponseDto(
        val pubnubPublishKey: String? = null
)
