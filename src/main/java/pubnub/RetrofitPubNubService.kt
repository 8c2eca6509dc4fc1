/*
 * Adapts the Retrofit call for the PubNub publish key to the PubNubService contract, turning both
 * outcomes into an Either.
 */
package pubnub

import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.pubnub.PubNubServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.pubnub.PubNubService
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

/**
 * Implementation of the [PubNubService] based on retrofit.
 */
class RetrofitPubNubService(
    private val retrofit: PubNubServiceRetrofit
) : PubNubService {

    override fun getPubNubPublishKey(): Observable<Either<BasicError, PubnubKeyResponseDto>> {
        // map's explicit type widens Right to Either, so onErrorReturn can emit the Left from
        // toEitherBasicError. Any failure of the request arrives as a value, not as an error.
        return retrofit.getPubNubPublishKey()
            .map<Either<BasicError, PubnubKeyResponseDto>> { Either.Right(it) }
            .onErrorReturn { it.toEitherBasicError() }
    }
}
