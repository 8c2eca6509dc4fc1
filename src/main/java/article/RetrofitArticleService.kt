/*
 * Each call forwards to ArticleServiceRetrofit and passes its stream through the private either
 * extension. That extension wraps each emission in a Right and turns any error into one final
 * Left, after which the stream completes.
 */
package article

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.article.ArticleServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.ArticleService
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

/**
 * The article calls of the backend: an article's asset, and the likes of an asset (liked under the "assets" type,
 * counted under "Asset"). A failed call comes back as a Left.
 */
class RetrofitArticleService(private val retrofit: ArticleServiceRetrofit) : ArticleService {

    /**
     * The third argument sent is always an empty string.
     */
    override fun createLike(id: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.createLike(LIKE_TYPE, id, "").either()

    override fun deleteLike(id: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.deleteLike(LIKE_TYPE, id).either()

    /**
     * The !! fails on a null item, and that failure also becomes a Left.
     */
    override fun getArticle(id: String): Observable<Either<BasicError, ArticleResponseDto>> =
        retrofit.getArticleAsset(id).map { it!! }.either()

    override fun getLikesCount(id: String, ids: LongArray): Observable<Either<BasicError, LikesResponseDto>> =
        retrofit.getLikesCount(id, *ids).either()

    /**
     * Errors never reach subscribers as errors: the Left carries code -1, the throwable's
     * localized message or an empty string, and the throwable itself.
     */
    private fun <T : Any> Observable<T>.either(): Observable<Either<BasicError, T>> =
        map { Either.Right(it) as Either<BasicError, T> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    private companion object {
        const val LIKE_TYPE = "assets"
    }
}
