/*
 * Exposes an article and its like count to the UI by calling the article repository and publishing
 * the results through LiveData. Each call turns the repository's Either result into an Observable,
 * so a failure ends that stream and is only logged, while a success is delivered on the main
 * thread. Creating, removing and loading all end in a likes-count fetch, which sets both count
 * fields. Every subscription is held in one CompositeDisposable that is cleared with the
 * ViewModel.
 */
package app.article.like

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.ArticleRepository
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset

class ArticleLikeViewModel(
    private val articleRepository: ArticleRepository
) : ViewModel() {

    /**
     * Holds every subscription started below, so clearing it stops callbacks from writing LiveData
     * after the ViewModel is cleared.
     */
    private val disposables = CompositeDisposable()

    val article = MutableLiveData<ArticleAsset>()
    /**
     * Set only from the count the repository returns in loadLikesCount.
     */
    val likesCount = MutableLiveData<Int>()
    /**
     * Set from the count carried by the action that caused the refresh, not from the fetch itself.
     */
    val likesCountUpdate = MutableLiveData<Int>()

    override fun onCleared() {
        disposables.clear()
    }

    /**
     * On success likesCountUpdate is set here and again inside loadLikesCount with the same value;
     * assetId must parse as a Long or the toLong call throws inside onNext.
     */
    fun createLike(assetId: String, articleId: String) {
        articleRepository.createLike(assetId, articleId)
            .flatMap { EitherToObservable(it) }.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Failed to createLike($assetId, $articleId)") },
                onNext = {
                    likesCountUpdate.value = it.likesCount
                    refreshLikes(assetId.toLong(), it.likesCount)
                }
            ).addTo(disposables)
    }


    fun loadArticle(articleId: String) {
        articleRepository.getArticle(articleId)
            .flatMap { EitherToArticle(it) }.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Failed to getArticle($articleId)") },
                onNext = {
                    article.value = it
                    refreshLikes(it.id, it.likesCount)
                }
            ).addTo(disposables)
    }

    /**
     * For example, if the fetch returns 7 and count is 5, likesCount becomes 7 and
     * likesCountUpdate becomes 5.
     */
    fun loadLikesCount(id: Long, count: Int) {
        articleRepository.getLikesCount(id)
            .flatMap { EitherToLikesCount(it) }.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Failed to getLikesCount($id, $count)") },
                onNext = {
                    likesCount.value = it
                    likesCountUpdate.value = count
                }
            ).addTo(disposables)
    }

    /**
     * Unlike createLike, this sets likesCountUpdate only through the refresh.
     */
    fun removeLike(assetId: String, articleId: String) {
        articleRepository.deleteLike(assetId, articleId)
            .flatMap { EitherToLikeAsset(it) }.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Failed to removeLike($assetId, $articleId)") },
                onNext = { refreshLikes(assetId.toLong(), it.likesCount) }
            ).addTo(disposables)
    }

    /**
     * Every success path reaches loadLikesCount through this method.
     */
    private fun refreshLikes(id: Long, count: Int) {
        loadLikesCount(id, count)
    }

    // Unwraps an Either result, so that a failure is emitted as a stream error.
    private object EitherToObservable : (Either<BasicError, ArticleAsset>) -> Observable<ArticleAsset> {
        override fun invoke(it: Either<BasicError, ArticleAsset>): Observable<ArticleAsset> = Observable.fromCallable { it.getOrThrow() }
    }

    /**
     * Has the same body as the other three converters; they differ only in the declared types.
     */
    private object EitherToArticle : (Either<BasicError, ArticleAsset>) -> Observable<ArticleAsset> {
        override fun invoke(it: Either<BasicError, ArticleAsset>): Observable<ArticleAsset> = Observable.fromCallable { it.getOrThrow() }
    }

    private object EitherToLikesCount : (Either<BasicError, Int>) -> Observable<Int> {
        override fun invoke(it: Either<BasicError, Int>): Observable<Int> = Observable.fromCallable { it.getOrThrow() }
    }

    private object EitherToLikeAsset : (Either<BasicError, ArticleAsset>) -> Observable<ArticleAsset> {
        override fun invoke(it: Either<BasicError, ArticleAsset>): Observable<ArticleAsset> = Observable.fromCallable { it.getOrThrow() }
    }
}
