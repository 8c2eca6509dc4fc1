package uk.co.valroro.disciple.core.repository.pubnub

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.pubnub.models.PubnubKeyResponse

/**
 * Fetches the publish key and keeps the last one fetched for synchronous reads.
 */
interface PubNubRepository {

    fun getPubNubPublishKey(): Observable<Either<BasicError, PubnubKeyResponse>>

    fun latestPubNubKey(): String?
}
