/*
 * Wraps the three registration values in one RegisterForPushDto, sends it through GcmService, and
 * turns the reply or any error into an Either item.
 */
package uk.co.valroro.disciple.core.repository.gcm

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

class GcmRepositoryImpl(val service: GcmService) : GcmRepository {
    override fun registerForPush(registrationId: String, distribution: String, token: String): Observable<Either<BasicError, Any>> {
        // The call runs on the io scheduler and results arrive on the Android main thread; errors
        // are not passed on as onError but mapped through toEitherBasicError, so subscribers
        // receive them as items.
        return service.registerForPush(RegisterForPushDto(registrationId, distribution, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // the response itself is ignored; any emitted item counts as success
                .map<Either<BasicError, Any>> { Either.Right(Any()) }
                .onErrorReturn { it.toEitherBasicError() }
    }
}
