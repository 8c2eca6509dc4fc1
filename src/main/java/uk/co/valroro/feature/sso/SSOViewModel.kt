/*
 * Drives the single sign-on screen. It loads the button label from remote configuration, builds
 * authorization requests on demand, and turns a returned authorization response into a stored
 * session token. Results reach the UI through LiveData holding Kotlin Result values, posted with
 * postValue so callbacks from any thread can deliver them. Token exchange runs as a chain: the
 * factory builds a TokenRequest, AppAuth performs it, openidConnect turns the TokenResponse into a
 * session, and the extracted token is saved. Subscriptions live in compositeDisposable, except the
 * latest auth request, which is tracked separately so a refresh can cancel it.
 */
package uk.co.valroro.feature.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import auth.AuthenticationToken
import auth.TokenStorage
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenRequest
import session.network.SessionResponse
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import timber.log.Timber
import uk.co.valroro.feature.configuration.data.ConfigDto
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.configuration.data.GetConfiguration

class SSOViewModel(
    application: Application,
    getConfiguration: GetConfiguration,
    private val openidConnect: OpenidConnect,
    private val openidRequestFactory: SsoAuthRequestFactory,
    private val loginDataVault: TokenStorage,
    private val authorizationServiceFactory: AuthorizationServiceFactory
) : ViewModel() {

    /**
     * Holds the label and token-registration subscriptions and is cleared in onCleared.
     */
    private val compositeDisposable = CompositeDisposable()

    // Running auth request subscription; disposed before each refresh and when cleared.
    private var pendingDisposable: Disposable = Disposables.disposed()

    private val authResultSource = MutableLiveData<Result<AuthorizationRequest>>()
    val authResult: LiveData<Result<AuthorizationRequest>> = authResultSource

    /**
     * Carries the outcome of registerAuthorizationResponse: success once the token is saved, or
     * failure carrying the error from any step.
     */
    private val logoutResultSource = MutableLiveData<Result<Unit>>()
    val logoutResult: LiveData<Result<Unit>> = logoutResultSource

    private val buttonLabelSource = MutableLiveData<String>()
    val buttonLabel: LiveData<String> = buttonLabelSource

    init {
        val fallbackSSOLabel = application.getString(R.string.sso_button_label_default)

        // A missing openidConnect section or label falls back to the default string resource, and
        // onErrorReturn applies the same fallback when configuration loading fails.
        getConfiguration()
            .map(FallbackLabelMapper(fallbackSSOLabel))
            .onErrorReturn { fallbackSSOLabel }
            .subscribeBy(
                onError = ErrorLogger(),
                onSuccess = PostValueFunction(buttonLabelSource)
            ).addTo(compositeDisposable)
    }

    private fun FallbackLabelMapper(fallbackSSOLabel: String) =
        { config: ConfigDto -> config.openidConnect?.buttonLabel ?: fallbackSSOLabel }

    private fun ErrorLogger(): (Throwable) -> Unit = { Timber.d(it) }

    private fun PostValueFunction(source: MutableLiveData<String>): (String) -> Unit = source::postValue

    fun refreshAuthState() {
        // Cancels any earlier request still in flight, so its late result is never posted over the
        // newest one.
        pendingDisposable.dispose()

        pendingDisposable = openidRequestFactory.create().subscribeBy(
            onError = { error ->
                authResultSource.postValue(Result.failure(error))
                Timber.d(error)
            },
            onSuccess = { req -> authResultSource.postValue(Result.success(req)) }
        )
    }

    /**
     * Builds the TokenRequest asynchronously, then performs it; a failure in either step ends the
     * Single with that error.
     */
    private fun fetchAuthToken(authResponse: AuthorizationResponse): Single<TokenResponse> {
        return openidRequestFactory
            .createTokenRequest(authResponse)
            .flatMap { exchangeToken(it) }
    }

    private fun exchangeToken(tokenRequest: TokenRequest): Single<TokenResponse> {
        return Single.create { emitter -> performAuthRequest(tokenRequest, emitter) }
    }

    private fun performAuthRequest(
        tokenRequest: TokenRequest,
        emitter: SingleEmitter<TokenResponse>
    ) {
        val authService = authorizationServiceFactory.createAuthorizationService()

        // Runs on dispose and also after onSuccess or onError, so each exchange's service is
        // disposed once it finishes or is cancelled.
        emitter.setCancellable { disposeService(authService) }

        authService.performTokenRequest(
            tokenRequest, { resp, ex ->
                handleAuthResponse(
                    emitter,
                    resp,
                    ex
                )
            }
        )
    }

    private fun disposeService(authService: AuthorizationService) {
        authService.dispose()
    }

    private fun handleAuthResponse(
        emitter: SingleEmitter<TokenResponse>,
        resp: TokenResponse?,
        ex: AuthorizationException?
    ) {
        // A callback that arrives after the subscriber has disposed is dropped.
        if (!emitter.isDisposed) {
            resp?.let { emitter.onSuccess(it) }
            ex?.let { emitter.onError(it) }
        }
    }

    fun registerAuthorizationResponse(authResponse: AuthorizationResponse) {
        // Each stage runs only if the previous one succeeded, and ignoreElement reduces the chain
        // to completion or the first error.
        fetchAuthToken(authResponse)
            .flatMap(openidConnect::invoke)
            .map(TokenExtractor())
            .doOnSuccess(::saveToken)
            .ignoreElement()
            .subscribeBy(
                onError = { error ->
                    logoutResultSource.postValue(Result.failure(error))
                    Timber.d(error)
                },
                onComplete = { logoutResultSource.postValue(Result.success(Unit)) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Converts the session's token into the AuthenticationToken form that TokenStorage saves.
     */
    private fun TokenExtractor(): (SessionResponse) -> AuthenticationToken =
        { response -> response.token.toAuthenticationToken() }

    private fun saveToken(token: AuthenticationToken) {
        loginDataVault.save(token)
        Timber.d("Saved app auth token")
    }

    override fun onCleared() {
        // Disposed separately because the pending request is not part of compositeDisposable.
        pendingDisposable.dispose()
        compositeDisposable.clear()
    }
}
