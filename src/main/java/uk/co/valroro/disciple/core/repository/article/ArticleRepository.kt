/*
 * Defines article access where each call returns an RxJava Observable of Either, which carries a
 * BasicError on failure instead of an error signal.
 */
package uk.co.valroro.disciple.core.repository.article


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import io.reactivex.Observable

interface ArticleRepository {

    fun getArticle(articleId: String): Observable<Either<BasicError, ArticleAsset>>

    fun createLike(assetId: String, articleId: String): Observable<Either<BasicError, ArticleAsset>>

    fun deleteLike(assetId: String, articleId: String): Observable<Either<BasicError, ArticleAsset>>

    /**
     * Takes a numeric asset id, while the like calls take String ids.
     */
    fun getLikesCount(assetId: Long): Observable<Either<BasicError, Int>>
}
