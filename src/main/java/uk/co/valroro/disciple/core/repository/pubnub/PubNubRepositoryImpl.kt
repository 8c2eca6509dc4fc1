/*
 * Fetches the PubNub publish key from PubNubService, converts it and caches the result, so
 * latestPubNubKey() returns null until a subscription to getPubNubPublishKey() has succeeded.
 */
package uk.co.valroro.disciple.core.repository.pubnub

import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.pubnub.models.PubnubKeyResponse
import uk.co.valroro.disciple.core.service.pubnub.PubNubService
import io.reactivex.Observable

class PubNubRepositoryImpl(val startupService: PubNubService): PubNubRepository {

    private var latestPubNubKey: PubnubKeyResponse? = null

    /**
     * Any error, whether upstream or thrown inside map, becomes a Left with a default BasicError,
     * so subscribers never receive onError.
     */
    override fun getPubNubPublishKey(): Observable<Either<BasicError, PubnubKeyResponse>> = startupService.getPubNubPublishKey()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, PubnubKeyResponse>> {
                val dto = it.asRight()!!
                // Cached before emitting, so later latestPubNubKey() calls can read it.
                latestPubNubKey = PubNubConverter.convertPubNubKeyResponse(dto)
                Either.Right(latestPubNubKey!!)
            }.onErrorReturn { Either.Left(BasicError()) }


    override fun latestPubNubKey(): String? = latestPubNubKey?.pubnubPublishKey
}
