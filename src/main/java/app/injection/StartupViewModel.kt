/*
 * Drives the startup screen. loadCurrentUser reads the account, then loadNext runs the startup and
 * configuration fetches and posts a ViewState to state. Without an account or saved token, the
 * result is an onboarding state built from the registration video URL; with a token, authenticate
 * picks a Destination. Every chain goes into disposables, which onCleared clears. isOsDeprecated
 * and markOsDeprecationWarningShown share the last-warning time kept in localDataStorage.
 */
package app.injection

import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import app.config.BooleanSource
import app.styling.appComponent
import auth.AuthenticationToken
import auth.TokenStorage
import pushnotify.DeepLinkHandler
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage
import io.reactivex.rxkotlin.addTo

class StartupViewModel(
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository,
    private val getPaywall: PurchaseSupplier,
    private val startupRepository: StartupRepository,
    private val isPremiumApp: BooleanSource,
    private val loginDataVault: auth.TokenStorage,
    private val application: Application,
    private val localDataStorage: LocalDataStorage,
    private val pushNotificationDeepLink: DeepLinkHandler,
    private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory
) : ViewModel() {

    companion object {
        /**
         * Fourteen days in milliseconds (1,209,600,000), which isOsDeprecated compares the elapsed
         * time against.
         */
        private val osWarningIntervalMillis = TimeUnit.DAYS.toMillis(14)
    }

    private val disposables = CompositeDisposable()
    private val mutableState = MutableLiveData<ViewState>()
    /**
     * Read-only view of mutableState; values are set with postValue because the chains have no
     * observeOn and finish on background threads.
     */
    val state = mutableState as LiveData<ViewState>
    /**
     * Replaceable source of the SDK level; isOsDeprecated calls this rather than reading Build
     * directly.
     */
    var sdkIntProvider: () -> Int = SdkIntProvider

    sealed class ViewState {
        data class Loading(val message: String) : ViewState()
        /**
         * When set by loadNext, retryAction restarts the whole flow through loadCurrentUser.
         */
        data class Error(val throwable: Throwable, val retryAction: (() -> Unit)?) : ViewState()

        sealed class Onboarding : ViewState() {
            object NoOnboardingVideo : Onboarding()
            data class OpenVideo constructor(
                val videoUri: String, val legalDto: LegalDto?,
                val useMagicLink: Boolean, val registrationEnabled: Boolean
            ) : Onboarding() {
                /**
                 * Checks the legal onboarding URL, not videoUri, so it can be false even when a
                 * video URI was given.
                 */
                fun hasOnboardingVideo(): Boolean = !legalDto?.onboarding?.url.isNullOrEmpty()
            }
        }

        sealed class Destination : ViewState() {
            object Premium : Destination()
            object Free : Destination()
        }
    }

    private fun loadAuthentication(): Maybe<AuthenticationToken> {
        // A null from load() gives an empty Maybe, which loadNext turns into the unauthenticated
        // path.
        return Maybe.fromCallable<AuthenticationToken> { loginDataVault.load() }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The result is discarded and any error completes normally, so a failed startup request never
     * stops startup.
     */
    private fun fetchStartup(): Completable =
        startupRepository.getStartupInfo()
            .subscribeOn(Schedulers.io())
            .ignoreElement()
            .onErrorComplete()

    /**
     * Applies the loaded colours to the app component on success; as in fetchStartup, failures are
     * swallowed.
     */
    private fun fetchAppConfiguration(): Completable =
        appRepository.loadConfiguration()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { dto ->
                appComponent(application).applyColors(dto.colors)
            }
            .ignoreElement()
            .onErrorComplete()

    /**
     * Startup info is fetched first; andThen subscribes to the configuration fetch only after that
     * completes.
     */
    private fun fetchStartupAndConfiguration(): Completable =
        fetchStartup().andThen(fetchAppConfiguration())

    /**
     * True only below Android P and more than 14 days after the stored warning time. For example,
     * SDK 26 with the last warning 15 days ago gives true, while the same SDK at 10 days gives
     * false.
     */
    fun isOsDeprecated(): Boolean {
        val warningIntervalPassed =
            (System.currentTimeMillis() - localDataStorage.osDeprecationLastWarningTime) > osWarningIntervalMillis
        return sdkIntProvider() < Build.VERSION_CODES.P && warningIntervalPassed
    }

    private fun unauthenticatedState(): Single<ViewState> {
        return Single.fromCallable {
            val videoUri = appRepository.appRegistration().onboardingVideoUrl
            // Null, empty and whitespace-only URLs all give NoOnboardingVideo.
            return@fromCallable if (!videoUri.isNullOrBlank()) {
                buildOpenVideoState(videoUri)
            } else {
                ViewState.Onboarding.NoOnboardingVideo
            }
        }.subscribeOn(Schedulers.io())
    }

    fun loadCurrentUser() {
        // A failed account load is not reported; it goes to loadNext(null), the same as a missing
        // account.
        accountRepository.loadUser()
            .subscribeBy(
                { loadNext(null) }, // onError: continue without an account
                this::loadNext // onSuccess
            )
            .addTo(disposables)
    }

    private fun loadNext(account: Account?) {

        val next = fetchStartupAndConfiguration().andThen(unauthenticatedState())

        // The account path posts its logging-in message only once a token has actually been
        // loaded.
        val useCase = if (account == null) {
            mutableState.postValue(ViewState.Loading(application.getString(R.string.startup_loading)))

            next
        } else {
            val loadToken = loadAuthentication()

            loadToken
                .doOnSuccess {
                    mutableState.postValue(ViewState.Loading(application.getString(R.string.startup_logging_in)))
                }
                .flatMap {
                    fetchStartupAndConfiguration().andThen(authenticate()).toMaybe()
                }
                .switchIfEmpty(next)
        }

        // Errors reaching here come from the token read, the registration lookups or authenticate,
        // because both fetch steps complete instead of failing.
        useCase
            .subscribeBy(
                { throwable: Throwable ->
                    mutableState.postValue(
                        ViewState.Error(
                            throwable,
                            { loadCurrentUser() }
                        )
                    )
                    Timber.e(throwable, "Failed to refreshConfiguration()")
                },
                { resultViewState: ViewState ->
                    mutableState.postValue(resultViewState)
                }
            ).addTo(disposables)
    }

    private fun buildOpenVideoState(videoUri: String): ViewState {
        val registration = appRepository.appRegistration()
        return ViewState.Onboarding.OpenVideo(
            videoUri,
            registration.legal(),
            registration.loginUsingMagicLinks(),
            appRepository.appFeatures().registrationEnabled()
        )
    }

    fun resolveDeepLink(intent: Intent): DeepLinkArguments? {
        // Push notification arguments come first; the app link host from resources is used only
        // when they are null.
        return pushNotificationDeepLink.readArguments(intent) ?: run {
            val linkHost = application.getString(R.string.linkhost)
            deepLinkArgumentsFactory.findDeepLinkArguments(intent, linkHost)
        }
    }

    fun markOsDeprecationWarningShown() {
        localDataStorage.setOsDeprecationLastWarningTime()
    }

    public override fun onCleared() {
        // clear() disposes pending chains so no state is posted after the view model is gone, and
        // the container stays usable.
        disposables.clear()
    }

    /**
     * For a premium app, the purchase result is mapped by PaywallStateMapper to Premium or Free;
     * otherwise Premium is emitted without consulting getPaywall.
     */
    private fun authenticate(): Single<ViewState> {
        return isPremiumApp()
            .flatMap<ViewState> { isPremiumApp ->
                if (isPremiumApp) {
                    getPaywall.recoverSingle()
                        .map(PaywallStateMapper)
                } else {
                    Single.just(ViewState.Destination.Premium)
                }
            }.subscribeOn(Schedulers.io())
    }
}
