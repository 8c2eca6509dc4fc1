/*
 * Declares one push-registration call that sends a RegisterForPushDto as the request body and
 * emits either a BasicError or the raw, unparsed HTTP response.
 */
package uk.co.valroro.disciple.core.service.gcm





import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto
import retrofit2.http.Body
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

interface GcmService {
    fun registerForPush(@Body dto: RegisterForPushDto): Observable<Either<BasicError, Response<ResponseBody>>>
}
