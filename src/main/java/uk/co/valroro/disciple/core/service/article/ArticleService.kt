package uk.co.valroro.disciple.core.service.article

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

/**
 * Each call returns an Observable whose value is Either a BasicError or the result, so failures arrive as
 * values rather than thrown exceptions.
 */
interface ArticleService {
  fun createLike(id: String): Observable<Either<BasicError, ResponseBody>>
  fun deleteLike(id: String): Observable<Either<BasicError, Response<ResponseBody>>>
  fun getArticle(id: String): Observable<Either<BasicError, ArticleResponseDto>>
  /**
   * The ids are passed as a primitive LongArray alongside the string id.
   */
  fun getLikesCount(id: String, ids: LongArray): Observable<Either<BasicError, LikesResponseDto>>
}
