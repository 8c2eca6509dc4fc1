package gcm

import app.either.toEitherResult
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

class RetrofitGcmService(private val retrofit: GcmServiceRetrofit) : GcmService {

    /**
     * Delegates to the Retrofit interface; toEitherResult adapts its result to the Either-based
     * return type that GcmService declares.
     */
    override fun registerForPush(request: RegisterForPushDto): o_2<Either<BasicError, t_2<e0_2>>> {
        return retrofit.registerForPush(request).toEitherResult()
    }
}
