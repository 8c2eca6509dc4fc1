/*
 * Adapts a Retrofit link-preview call to RallavikService. Each emitted response, including one
 * with a non-success HTTP status, becomes Either.Right, and any stream error becomes Either.Left.
 * Subscribers therefore receive failures as values rather than through onError.
 */
package app.rallavik

import io.reactivex.Observable
import retrofit2.Response
import okhttp3.ResponseBody
import uk.co.valroro.disciple.backend.service.rallavik.RallavikServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.rallavik.RallavikService

class RetrofitRallavikService(
    private val retrofit: RallavikServiceRetrofit
) : RallavikService {

    object PreviewSuccessMapper {
        val instance: (Response<ResponseBody>) -> Either<BasicError, Response<ResponseBody>> = { Either.Right(it) }
    }

    object PreviewErrorMapper {
        /**
         * Builds code -1 with the throwable's localized message, or an empty message when it has
         * none; the stream then emits this one item and completes.
         */
        val instance: (Throwable) -> Either<BasicError, Response<ResponseBody>> = {
            val s: String = it.localizedMessage ?: ""
            val e = BasicError(-1, s, it)
            Either.Left(e)
        }
    }

    override fun getLinkPreview(url: String): Observable<Either<BasicError, Response<ResponseBody>>> {
        return retrofit.getLinkPreview("", url)
                .map(PreviewSuccessMapper.instance)
                .onErrorReturn(PreviewErrorMapper.instance)
    }
}
