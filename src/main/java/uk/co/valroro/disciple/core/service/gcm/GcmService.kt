package uk.co.valroro.disciple.core.service.gcm





import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto
import retrofit2.http.Body as a_2
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

interface GcmService {
    /**
     * Failures come back as BasicError on the left side of Either.
     */
    fun registerForPush(@a_2 dto: RegisterForPushDto): o_2<Either<BasicError, t_2<e0_2>>>
}
