package uk.co.valroro.disciple.core.service.article

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

/**
 * Each call returns an o_2 whose value is Either a BasicError or the result, so failures arrive as
 * values rather than thrown exceptions.
 */
interface ArticleService {
  fun createLike(id: String): o_2<Either<BasicError, e0_2>>
  fun deleteLike(id: String): o_2<Either<BasicError, t_2<e0_2>>>
  fun getArticle(id: String): o_2<Either<BasicError, ArticleResponseDto>>
  /**
   * The ids are passed as a primitive LongArray alongside the string id.
   */
  fun getLikesCount(id: String, ids: LongArray): o_2<Either<BasicError, LikesResponseDto>>
}
