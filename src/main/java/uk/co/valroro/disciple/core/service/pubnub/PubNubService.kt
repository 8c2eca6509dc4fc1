/*
 * Declares one call that emits an Either whose left type is BasicError and whose right type wraps
 * the PubNub publish key.
 */
package uk.co.valroro.disciple.core.service.pubnub


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto
import io.reactivex.Observable

interface PubNubService {

    fun getPubNubPublishKey(): Observable<Either<BasicError, PubnubKeyResponseDto>>

}
