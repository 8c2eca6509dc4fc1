/*
 * Runs token refreshes through one process-wide RxJava pipeline kept in RefreshAction. Subscribing
 * to refreshToken pushes the API and old token into refreshSubject. The pipeline calls
 * refreshSession on the io scheduler and publishes the outcome as a Result on resultSubject to all
 * its subscribers. refreshToken takes the first result and turns a failure back into an error.
 */
package session.network

import auth.AuthenticationToken
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import uk.co.valroro.lib.network.SessionsApi

class RefreshTokenRepository(
    private val sessionsApi: SessionsApi
) {
    /**
     * It takes whatever result resultSubject emits next, even one started by another caller.
     */
    fun refreshToken(currentToken: AuthenticationToken): Single<AuthenticationToken> {
        return RefreshAction.startRefresh(sessionsApi, currentToken)
                .take(1)
                .firstOrError()
                .map { it.getOrThrow() }
    }

    // Orchestrator class that configure the flow
    object RefreshAction {
        private var refreshSubject = PublishSubject
                .create<Pair<SessionsApi, AuthenticationToken>>()

        private var resultSubject = PublishSubject.create<Result<AuthenticationToken>>()

        private var refreshDisposable: Disposable = Disposables.disposed()

        /**
         * True when the last refresh that ran ended in failure, so the same request may run again.
         */
        @Volatile
        private var lastRefreshFailed = false

        init {
            setupPipeline()
        }

        fun startRefresh(
            sessionsApi: SessionsApi,
            currentToken: AuthenticationToken
        ): Observable<Result<AuthenticationToken>> {
            Timber.d("Session:RefreshToken Starting refresh for the old token")

            // Nothing is pushed until the returned stream is subscribed.
            return resultSubject.doOnSubscribe {
                Timber.d("Session:RefreshToken Pushing refresh for the old token")

                refreshSubject.onNext(sessionsApi to currentToken)
            }
        }

        fun setupPipeline() {
            // Disposing first leaves a single pipeline feeding resultSubject if this runs again.
            refreshDisposable.dispose()

            // A pair equal to the previous push is dropped, with no request made, unless the last
            // refresh failed. A new push that gets through cancels an unfinished request via
            // switchMapSingle.
            refreshDisposable = refreshSubject
                    .distinctUntilChanged { previous, next -> previous == next && !lastRefreshFailed }
                    .doOnNext {
                        lastRefreshFailed = false
                        Timber.d("Session:RefreshToken Refreshing old token")
                    }
                    .switchMapSingle { (sessionsApi, currentToken) ->
                        val tokenResult: Single<Result<AuthenticationToken>> =
                                sessionsApi.refreshSession(
                                        sessionSecretId = currentToken.secretId,
                                        sessionSecret = currentToken.secret,
                                        refreshToken = currentToken.refreshToken,
                                        deviceIdentifier = ""
                                )
                                        .subscribeOn(Schedulers.io())
                                        .map { response -> response.token.toAuthenticationToken() }
                                        .map { Result.success(it) }
                                        .onErrorResumeNext { error: Throwable -> Single.just(Result.failure<AuthenticationToken>(error)) }

                        // onErrorResumeNext sits after both maps, so a response with a null
                        // secretId, which fails in toAuthenticationToken, is published as a
                        // failure too. It also marks lastRefreshFailed, so an equal push can run
                        // again.
                        tokenResult.doOnSuccess {
                            lastRefreshFailed = it.isFailure
                            Timber.d("Session:RefreshToken Result of the new token request success=${it.isSuccess}")
                        }
                    }
                    .subscribeBy(
                        onError = { Timber.e(it, "Session:RefreshToken Crashed as we were observing CTA for refresh") },
                        onNext = resultSubject::onNext
                    )
        }
    }

    companion object
}
