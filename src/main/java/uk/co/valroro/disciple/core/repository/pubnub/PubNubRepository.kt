/*
 * Declares how callers fetch the PubNub publish key as an error-or-value stream and read the most
 * recently fetched key without a new request.
 */
package uk.co.valroro.disciple.core.repository.pubnub

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.pubnub.models.PubnubKeyResponse
import io.reactivex.Observable

interface PubNubRepository {

    fun getPubNubPublishKey(): Observable<Either<BasicError, PubnubKeyResponse>>

    fun latestPubNubKey(): String?
}
