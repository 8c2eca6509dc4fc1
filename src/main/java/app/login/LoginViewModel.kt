/*
 * Handles login, registration and session refresh for a login screen, and reports each outcome
 * through the LiveData fields that the UI observes. A successful register calls login, and a
 * successful login calls refreshUserSession, so the steps run in that order. refreshUserSession
 * runs restoreOwnedSubscriptions, then loads the user, then asks observeUserAuthentication whether
 * a paywall is due. Every subscription is added to one CompositeDisposable, which onCleared
 * clears.
 */
package app.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.CompletableProvider
import app.billing.PurchaseSupplier
import app.billing.recoverCompletable
import app.billing.recoverSingle
import app.config.BooleanSource
import io.reactivex.Single
import java.lang.ref.WeakReference
import logging.record
import retrofit2.HttpException
import text.StringEscaper
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.account.model.value.RegisterError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class LoginViewModel(
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository,
    private val getPaywall: PurchaseSupplier,
    private val isPremiumApp: BooleanSource,
    private val restoreOwnedSubscriptions: CompletableProvider
) : ViewModel() {
    private val disposables = CompositeDisposable()
    
    // LiveData
    
    val accountLiveData = MutableLiveData<Account>()
    val registerErrorLiveData = MutableLiveData<RegisterError>()
    val loginErrorLiveData = MutableLiveData<BasicError>()
    val authenticatedLiveData = MutableLiveData<OnUserAuthenticated>()
    val genericErrorLiveData = MutableLiveData<BasicError>()
    val legalVersionLiveData = MutableLiveData<Int>()
    
    // Account

    fun login(email: String, password: String) {
        // Both values are escaped here before they reach the repository. register passes the
        // unescaped values into login, so they are escaped once on that path.
        val escapedEmail: String = StringEscaper.escape(email)
        val escapedPassword: String = StringEscaper.escape(password)
        
        // Error callback first, then success callback
        accountRepository
            .login(escapedEmail, escapedPassword)
            .subscribeBy(
                {
                    // Every login failure reaches the UI only as a BasicError on
                    // loginErrorLiveData.
                    Timber.d(it)
                    loginErrorLiveData.postValue(BasicError(it))
                },
                { refreshUserSession() }
            )
            .addTo(disposables)
    }

    fun refreshUserSession() {
        // The view model is only held weakly while the request runs
        val self = WeakReference(this)

        // The Completable must finish before loadUser runs. If the view model is gone by the time
        // the user loads, flatMap falls back to OnUserAuthenticated(false), so no paywall is
        // shown.
        val loadAccount = restoreOwnedSubscriptions
            .invoke()
            .recoverCompletable()
            .andThen(
                accountRepository
                    .loadUser()
                    .flatMap { self.get()?.observeUserAuthentication() ?: Single.just(OnUserAuthenticated(false)) }
            )
            .doOnDispose { self.clear() }
        
        // A failure here is posted to loginErrorLiveData, the same field that login uses. After
        // either terminal event the weak reference is cleared.
        loadAccount.subscribeBy(
            {
                Timber.e(it, "Failed to refreshUserSession()")
                self.get()?.loginErrorLiveData?.postValue(BasicError(it))
                self.clear()
            },
            {
                self.get()?.authenticatedLiveData?.postValue(it)
                self.clear()
            }
        ).addTo(disposables)
    }

    /**
     * The getter falls back to 0 when the registration has no legal section or no terms entry.
     * register and sendLegalDocuments then send that 0.
     */
    val termsConditionsVersion: Int
        get() = appRepository.appRegistration().legal()?.termsConditions?.version ?: 0

    val privacyPolicyVersion: Int
        get() = appRepository.appRegistration().legal()?.privacyPolicy?.version ?: 0

    fun register(email: String, password: String) {
        // Only an HttpException becomes a RegisterError for the UI. Any other error is logged and
        // recorded, and nothing is posted to the UI.
        accountRepository.register(
            email,
            password,
            privacyPolicyVersion,
            termsConditionsVersion
        )
            .subscribeBy(
                { error ->
                    when (error) {
                        is HttpException -> registerErrorLiveData.postValue(RegisterError.of(error))
                        else -> logAndRecordError("register()", error)
                    }
                },
                { login(email, password) }
            ).addTo(disposables)
    }

    fun sendLegalDocuments() {
        // A success needs no action. A failure is logged and recorded without reaching the UI.
        accountRepository
            .reportLegalDocuments(privacyPolicyVersion, termsConditionsVersion)
            .subscribe(
                {},
                { error -> logAndRecordError("sendLegalDocuments()", error) }
            )
            .addTo(disposables)
    }

    override fun onCleared() {
        // Clearing disposes every pending login, register and refresh chain.
        disposables.clear()
    }

    private fun logAndRecordError(tag: String, error: Throwable) {
        // For example, the tag "register()" gives "app.login.LoginViewModel#register()".
        val fqtag = LoginViewModel::class.java.canonicalName + "#" + tag
        Timber.e(error, fqtag)
        error.record()
    }

    private fun observeUserAuthentication(): Single<OnUserAuthenticated> {
        val self = WeakReference(this)

        return isPremiumApp
            .invoke()
            .flatMap {
                // Only a premium app consults the paywall. There, showPaywall is true only when
                // the paywall reports no purchased plan. A non-premium app, or a view model that
                // is already gone, yields false.
                if (it) {
                    self
                        .get()
                        ?.getPaywall
                        ?.recoverSingle()
                        ?.map { paywall -> OnUserAuthenticated(!paywall.hasPurchasedPlan()) }
                        ?: Single.just(OnUserAuthenticated(false))
                } else {
                    Single.just(OnUserAuthenticated(false))
                }
            }
            .doOnDispose { self.clear() }
    }

    /**
     * The UI reads this single flag from authenticatedLiveData after a refresh.
     */
    data class OnUserAuthenticated(
        val showPaywall: Boolean
    )
}
