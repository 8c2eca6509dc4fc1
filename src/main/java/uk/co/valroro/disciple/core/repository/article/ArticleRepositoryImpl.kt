/*
 * Implements ArticleRepository on top of ArticleService. Each method runs the service call on the
 * io scheduler, then either converts the response with ArticleConverter or counts its likes, and
 * wraps the result in Either.Right. Liking and unliking first send the change, then fetch the
 * article again by articleId and return that article. Any error anywhere in a chain becomes
 * Either.Left(BasicError()), so these Observables emit failure as an item and the original cause
 * is dropped.
 */
package uk.co.valroro.disciple.core.repository.article


import io.reactivex.schedulers.Schedulers

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.converters.ArticleConverter
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import uk.co.valroro.disciple.core.service.article.ArticleService
import io.reactivex.Observable

class ArticleRepositoryImpl(val articleService: ArticleService) : ArticleRepository {

    override fun createLike(assetId: String, articleId: String): Observable<Either<BasicError, ArticleAsset>> =
        articleService
            .createLike(assetId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { articleService.getArticle(articleId) }

            .map<Either<BasicError, ArticleAsset>> {
                // If asRight() yields null, the !! throws inside map, and onErrorReturn below
                // turns that into a Left.
                Either.Right(ArticleConverter.convertArticleResponse(it.asRight()!!))
            }

            .onErrorReturn {
                Either.Left(BasicError())
            }

    override fun deleteLike(assetId: String, articleId: String): Observable<Either<BasicError, ArticleAsset>> =
        articleService
            .deleteLike(assetId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { articleService.getArticle(articleId) }

            .map<Either<BasicError, ArticleAsset>> {
                Either.Right(ArticleConverter.convertArticleResponse(it.asRight()!!))
            }

            .onErrorReturn {
                Either.Left(BasicError())
            }

    override fun getArticle(articleId: String): Observable<Either<BasicError, ArticleAsset>> =
            articleService
                .getArticle(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

                .map<Either<BasicError, ArticleAsset>> {
                    Either.Right(ArticleConverter.convertArticleResponse(it.asRight()!!))
                }

                .onErrorReturn {
                    Either.Left(BasicError())
                }

    override fun getLikesCount(assetId: Long): Observable<Either<BasicError, Int>> =
            articleService
                    .getLikesCount("Asset", longArrayOf(assetId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

                    .map<Either<BasicError, Int>> {
                        // The result is the number of entries in likes, so three like records give
                        // Right(3).
                        Either.Right(it.asRight()!!.likes.size)
                    }

                    .onErrorReturn {
                        Either.Left(BasicError())
                    }
}
