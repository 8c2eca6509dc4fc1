package app.rallavik

import fe.o_2
import rh.t_2
import tg.e0_2
import uk.co.valroro.disciple.backend.service.rallavik.RallavikServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.rallavik.RallavikService

class RetrofitRallavikService(
    private val retrofit: RallavikServiceRetrofit
) : RallavikService {

    /**
     * Passes a successful preview through unchanged as the Right side, so callers read success and
     * failure from one Either type.
     */
    object PreviewSuccessMapper {
        val instance: (t_2<e0_2>) -> Either<BasicError, t_2<e0_2>> = { Either.Right(it) }
    }

    object PreviewErrorMapper {
        /**
         * Turns any stream error into a Left with code -1; a throwable with no message yields an
         * empty message text.
         */
        val instance: (Throwable) -> Either<BasicError, t_2<e0_2>> = {
            val s: String = it.localizedMessage ?: ""
            val e = BasicError(-1, s, it)
            Either.Left(e)
        }
    }

    override fun getLinkPreview(url: String): o_2<Either<BasicError, t_2<e0_2>>> {
        return retrofit.getLinkPreview("", url)
                .b0(PreviewSuccessMapper.instance)
                .j0(PreviewErrorMapper.instance)
    }
}
