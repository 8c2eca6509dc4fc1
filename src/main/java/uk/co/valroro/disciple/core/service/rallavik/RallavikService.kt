package uk.co.valroro.disciple.core.service.rallavik




import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

/**
 * Each call yields an Either whose left side carries a BasicError, so failures arrive as values
 * rather than thrown exceptions.
 */
interface RallavikService {

    fun getLinkPreview(url: String): o_2<Either<BasicError, t_2<e0_2>>>

}
