/*
 * Drives a settings screen by publishing three kotlin.Result streams through LiveData: which
 * settings sections apply, the signed-in account, and the subscription status. Construction posts
 * a view state from cached remote configuration when one exists, then refreshes configuration and
 * the account over the network. The subscription state is fetched only once a refreshed view state
 * says subscriptions are supported, or when reloadSubscription is called. All Rx subscriptions go
 * into one CompositeDisposable that is cleared in onCleared, and values are delivered with
 * postValue, so the callbacks may run off the main thread.
 */
package app.settings.injection

import android.app.Application
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.Paywall
import app.billing.PurchaseSupplier
import app.billing.PurchasedOnAndroid
import app.billing.recoverSingle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.theme.ColorRole
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository

class SettingsViewModel(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository,
    private val getPaywall: PurchaseSupplier,
    private val manageSubscriptionUrl: ManageSubscriptionTextBuilder
) : ViewModel() {

    class ManageSubscriptionTextBuilder(private val application: Application) {

        /**
         * Returns null unless the plan was purchased on Android and has a non-blank management
         * URL; otherwise it builds the localized title as a single bold, colored link. The builder
         * starts empty, so every span starts at 0 and ends at the title length: a 26-character
         * title gets all three spans over 0..26.
         */
        fun buildManageSubscriptionText(purchasedPlan: Paywall.Plan): CharSequence? =
            (purchasedPlan.purchaseState as? PurchasedOnAndroid)?.let {
                purchasedPlan.manageSubscriptionUrl?.takeUnless { it.isBlank() }?.let {
                    val color = ColorRole.POST_TEXT.colorInt(application)
                    SpannableStringBuilder().apply {
                        val colorSpan = ForegroundColorSpan(color)
                        val colorSpanStart = length
                        val urlSpan = URLSpan(it)
                        val urlSpanStart = length
                        val styleSpan = StyleSpan(Typeface.BOLD)
                        val styleSpanStart = length
                        val title = application.getString(R.string.manage_premium_subscription)
                        append(title)
                        setSpan(styleSpan, styleSpanStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(urlSpan, urlSpanStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(colorSpan, colorSpanStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }

    }

    private val disposables = CompositeDisposable()

    private val subscriptionStateResult = MutableLiveData<Result<SubscriptionState>>()
    val subscriptionStateLiveData: LiveData<Result<SubscriptionState>> get() = subscriptionStateResult

    private val viewStateResult = MutableLiveData<Result<ViewState>>()
    val viewStateLiveData: LiveData<Result<ViewState>> get() = viewStateResult

    private val userResult = MutableLiveData<Result<Account>>()
    val userLiveData: LiveData<Result<Account>> get() = userResult

    init {
        // Add view state data from cached config
        if (appRepository.hasRemoteConfiguration())
            viewStateResult.postValue(Result.success(loadViewState()))
        // Initialize view state / user with values from network
        loadUser()
    }

    /** Load user and settings and update viewStateResult and userResult. */
    private fun loadUser() {
        refreshConfiguration().subscribeBy(
            onSuccess = {
                if (it.supportsSubscription)
                    loadSubscriptionState()
                if (viewStateLiveData.value?.getOrNull() != it) {
                    viewStateResult.postValue(Result.success(it))
                }
            },
            onError = {
                viewStateResult.postValue(Result.failure(it))
                Timber.e(it, "loadUser()")
            }
        ).addTo(disposables)

        // Runs independently of the configuration request, so the user and the view state may
        // arrive in either order.
        accountRepository.loadUser().subscribeBy(
            onSuccess = { userResult.postValue(Result.success(it)) },
            onError = {
                userResult.postValue(Result.failure(it))
                Timber.e(it, "loadUser()")
            }
        ).addTo(disposables)
    }

    /**
     * Disposes every request this model still has running, so none of them posts after the screen
     * is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }

    /** Loads the subscription state again, e.g. after a purchase on the paywall. */
    fun reloadSubscription() = loadSubscriptionState()

    private fun loadSubscriptionState() {
        // Each call starts a new request alongside any still running; whichever finishes last
        // decides the posted state.
        val subscriptionState = getPaywall.recoverSingle().map {
            buildSubscriptionState(it)
        }
        subscriptionState.subscribeBy(
            onSuccess = { subscriptionStateResult.postValue(Result.success(it)) },
            onError = {
                subscriptionStateResult.postValue(Result.failure(it))
                Timber.e(it, "loadSubscriptionState()")
            }
        ).addTo(disposables)
    }

    /**
     * Among purchased plans, the first one bought on Android wins, else the last purchased one.
     * With X bought elsewhere, Y bought on Android and Z bought elsewhere, Y is chosen; with only
     * X and Z purchased, Z is chosen. No purchased plan means a free-user title and a null
     * summary.
     */
    private fun buildSubscriptionState(paywall: Paywall): SubscriptionState {
        // Prefer a purchased plan that was bought on Android
        val purchasedPlan = paywall.plans.filter { it.isPurchased }.let { plans ->
            plans.firstOrNull { it.purchaseState is PurchasedOnAndroid } ?: plans.lastOrNull()
        }
        val title = if (purchasedPlan != null) R.string.premium_user else R.string.free_user
        val summary = purchasedPlan?.let { plan ->
            manageSubscriptionUrl.buildManageSubscriptionText(plan)
        }
        return SubscriptionState(
            isSubscribed = purchasedPlan != null,
            title = application.getString(title),
            summary = summary
        )
    }

    private fun loadViewState(): ViewState {
        val registration = appRepository.appRegistration()
        val features = appRepository.appFeatures()
        val usesMagicLink = registration.loginUsingMagicLinks()
        // True when the app is not free, or when hideSubscriptionSettings returns exactly true; a
        // null from it counts as false.
        val supportsSubscription = !registration.freeApplication() || features.hideSubscriptionSettings() == true
        val supportsEmailNotification = features.isEmailNotificationEnabled()

        return ViewState(
            isMagicLink = usesMagicLink,
            supportsSubscription = supportsSubscription,
            supportsEmailNotification = supportsEmailNotification
        )
    }

    /**
     * Runs loadViewState only after the configuration request succeeds, so the flags read the
     * freshly loaded registration and features. A failed request skips the mapping and reaches the
     * onError in loadUser.
     */
    private fun refreshConfiguration() = appRepository.loadConfiguration().map { loadViewState() }

    data class SubscriptionState(
        val isSubscribed: Boolean = false,
        val title: CharSequence? = null,
        val summary: CharSequence? = null
    )

    data class ViewState(
        val isMagicLink: Boolean = false,
        val supportsSubscription: Boolean = false,
        val supportsEmailNotification: Boolean = false
    )

}
