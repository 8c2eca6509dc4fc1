/*
 * Implements GcmService by passing push registration to the Retrofit interface and converting its
 * Observable through toEitherResult, so callers receive an Either of BasicError or the raw
 * Retrofit response body.
 */
package gcm

import app.either.toEitherResult
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

class RetrofitGcmService(private val retrofit: GcmServiceRetrofit) : GcmService {

    override fun registerForPush(request: RegisterForPushDto): Observable<Either<BasicError, Response<ResponseBody>>> {
        return retrofit.registerForPush(request).toEitherResult()
    }
}
