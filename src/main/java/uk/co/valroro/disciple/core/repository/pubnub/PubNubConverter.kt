/*
 * Converts the service's PubNub key DTO into the repository model by copying its publish key.
 */
package uk.co.valroro.disciple.core.repository.pubnub

import uk.co.valroro.disciple.core.repository.pubnub.models.PubnubKeyResponse
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

object PubNubConverter {

    fun convertPubNubKeyResponse(entry: PubnubKeyResponseDto): PubnubKeyResponse = PubnubKeyResponse(entry.pubnubPublishKey)
}
