package gcm

import either.toEitherResult
import fe.o_2
import rh.t_2
import tg.e0_2
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

class RetrofitGcmService(private val retrofit: GcmServiceRetrofit) : GcmService {

    /**
     * Delegates to the Retrofit interface; toEitherResult adapts its result to the Either-based
     * return type that GcmService declares.
     */
    override fun registerForPush(request: RegisterForPushDto): o_2<Either<BasicError, t_2<e0_2>>> {
        return toEitherResult(retrofit.registerForPush(request))
    }
}
