/*
 * Drives a paywall screen. It waits for a network connection, loads the paywall, maps it to a UI
 * entity, and exposes that with a premium flag, connectivity and purchase results as LiveData.
 * loadPaywall starts two independent chains, one for the paywall and one for the premium config,
 * and isPremiumLive combines their results. purchasePlan needs a paywall that has already loaded
 * successfully, and its handlers reach the ViewModel only through a weak reference. Background
 * results are posted with postValue, and onCleared disposes the subscriptions before asking a
 * cached supplier to refresh.
 */
package paywall

import android.app.Activity
import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import app.core.data.SingleUseEvent
import app.core.data.MutableEventLiveData
import app.core.data.postEvent
import app.billing.Paywall
import app.billing.PlanChangeLauncher
import app.billing.PurchaseSupplier
import app.billing.PurchasedItem
import app.billing.PurchasedOnAndroid
import app.billing.UnknownSource
import app.billing.isUpgrade
import app.config.BooleanSource
import app.network.NetworkConnectivitySource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.feature.paywall.data.PaywallCache
import java.lang.ref.WeakReference

class PaywallViewModel(
    private val application: Application,
    private val getPaywall: PurchaseSupplier,
    private val purchaseItem: PlanChangeLauncher,
    private val paywallUIEntityMapper: PaywallUiEntity.PaywallUiEntityFactory,
    private val isPremiumApp: BooleanSource,
    private val rxNetwork: NetworkConnectivitySource,
    private val multiTierMode: Boolean
) : ViewModel() {

    /**
     * Holds the latest load outcome, which purchasePlan reads synchronously, so purchases do
     * nothing until a success has been posted.
     */
    private val paywallState = MutableLiveData<Result<PaywallUiEntity>>()

    private val premiumStatus = MutableEventLiveData<Boolean>()

    /**
     * Gets one config value per checkPremiumConfig call, and isPremiumLive emits nothing until it
     * does.
     */
    private val premiumTrigger = MutableEventLiveData<Boolean>()
    private val compositeDisposable = CompositeDisposable()

    // purchase related resources:
    private val purchaseResults = MutableLiveData<Result<PurchasedItem<Paywall.Plan>>>()
    private val purchaseLoading = MutableLiveData<Unit>()
    /**
     * Starts out already disposed, so the first dispose call in purchasePlan is a no-op.
     */
    private var purchaseDisposable = Disposables.disposed()
    private val purchaseEvent = MutableLiveData<SingleUseEvent<Paywall.Plan>>()

    val purchaseResultsLive: LiveData<Result<PurchasedItem<Paywall.Plan>>> = purchaseResults
    val purchaseLoadingLive: LiveData<Unit> = purchaseLoading

    val isPremiumLive: LiveData<Boolean> =
        premiumTrigger.switchMap {
            // Each config value resubscribes to paywallState, so the flag is also recomputed on
            // every later paywall result.
            paywallState.map(PremiumMapper(it)::apply)
        }

    val purchaseEventLive: LiveData<SingleUseEvent<Paywall.Plan>> = purchaseEvent

    /**
     * The subscription starts on first access and only once; NONE mode is not synchronized, so
     * access this property from one thread.
     */
    val isConnectedLive: LiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        rxNetwork.observeConnectivity(application)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = NetworkConnectedErrorLogger,
                onNext = premiumStatus::postValue
            )
            .addTo(compositeDisposable)
        premiumStatus
    }

    val paywallLive: LiveData<Result<PaywallUiEntity>> = paywallState

    /**
     * Both chains run in parallel and each waits for connectivity; every call adds new
     * subscriptions to compositeDisposable.
     */
    fun loadPaywall(requiredSubscriptions: Set<String>) {
        fetchPaywall(requiredSubscriptions)
        checkPremiumConfig()
    }

    /**
     * Only a PaywallCache supplier can be refreshed, and other suppliers are left untouched.
     */
    private fun refreshPaywall() {
        val getPaywall = getPaywall
        if (getPaywall is PaywallCache) {
            getPaywall.refresh()
        }
    }

    private fun fetchPaywall(requiredSubscriptions: Set<String>) {
        // A failure is posted as a Result, so observers see the error rather than receiving no
        // value.
        rxNetwork.waitForConnection(application)
            .andThen(
                loadPaywallData(requiredSubscriptions)
                    .doOnSuccess { paywallState.postValue(Result.success(it)) }
            )
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { error ->
                    paywallState.postValue(Result.failure(error))
                    Timber.e(error, "Failed to get fresh paywall")
                }
            ).let(compositeDisposable::add)
    }

    private fun loadPaywallData(requiredSubscriptions: Set<String>): Single<PaywallUiEntity> {
        return getPaywall()
            .map { paywall ->

                // In single-tier mode only the first non-empty group of plans with the same name is kept
                val planReRendered =
                    if (multiTierMode) paywall else paywall.copy(plans = paywall.plans.groupBy { it.name }.values.firstOrNull { it.isNotEmpty() }.orEmpty())
                // With plans named A, B, A, groupBy keeps the first-seen key order, so single-tier
                // mode keeps both A plans; an empty plan list yields an empty list.
                paywallUIEntityMapper.create(planReRendered, requiredSubscriptions)
            }
    }

    private fun checkPremiumConfig() {
        // Errors are logged and replaced by false, so the trigger still fires once a connection
        // exists, whatever the config outcome.
        rxNetwork.waitForConnection(application)
            .andThen(isPremiumApp())
            .subscribeOn(Schedulers.io())
            .doOnError(PremiumConfigErrorLogger)
            .onErrorReturn { false }
            .subscribeBy(onSuccess = { isPremiumApp -> premiumTrigger.postValue(isPremiumApp) })
            .let(compositeDisposable::add)
    }

    fun purchasePlan(activity: Activity, plan: Paywall.Plan) {
        // Returns silently unless the last load succeeded.
        val data = paywallState.value?.getOrNull()?.paywall ?: return
        val currentPlan = data.currentPlan
        // Validation
        val unsupportedPlan = data.plans.firstOrNull {
            it.purchaseState !is UnknownSource && it.purchaseState !is PurchasedOnAndroid
        }
        if (unsupportedPlan != null) {
            purchaseEvent.postEvent(unsupportedPlan)
            return
        }

        // A null current plan lets the purchase go ahead; only an explicit non-upgrade is blocked,
        // and it is reported.
        if (currentPlan?.isUpgrade(plan) == false) {
            purchaseEvent.postEvent(currentPlan)
            return
        }

        // Uses setValue, so this must run on the main thread; the previous purchase subscription
        // is disposed before the new one replaces it.
        purchaseLoading.value = Unit
        purchaseDisposable.dispose()

        // The weak reference keeps a pending purchase from holding the ViewModel, and doFinally
        // clears it when the chain ends.
        val viewModelRef = WeakReference(this)
        purchaseDisposable = purchaseItem.launchPlanChange(activity, plan, data)
            .doFinally(viewModelRef::clear)
            .subscribeBy(
                PurchaseErrorHandler(plan, viewModelRef),
                PurchaseCancelHandler(viewModelRef),
                PurchaseResultHandler(viewModelRef)
            )
    }

    override fun onCleared() {
        compositeDisposable.clear()
        purchaseDisposable.dispose()
        // Refreshing after teardown means the next load from a cached supplier gets fresh data.
        refreshPaywall()
    }

    private class PurchaseErrorHandler(
        private val plan: Paywall.Plan,
        private val viewModelRef: WeakReference<PaywallViewModel>
    ) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.e(throwable, "Failed to purchase item $plan")
            viewModelRef.get()?.apply {
                purchaseResults.postValue(Result.failure(throwable))
                refreshPaywall()
            }
            viewModelRef.clear()
        }
    }

    private class PurchaseCancelHandler(private val viewModelRef: WeakReference<PaywallViewModel>) : () -> Unit {
        override fun invoke() {
            viewModelRef.get()?.apply {
                refreshPaywall()
            }
            viewModelRef.clear()
        }
    }

    private class PurchaseResultHandler(private val viewModelRef: WeakReference<PaywallViewModel>) :
        (PurchasedItem<Paywall.Plan>) -> Unit {
        override fun invoke(purchase: PurchasedItem<Paywall.Plan>) {
            viewModelRef.get()?.purchaseResults?.postValue(Result.success(purchase))
        }
    }

    private object PremiumConfigErrorLogger :
        (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.e(throwable, "Failed to load isPremiumApp config")
        }
    }

    private object NetworkConnectedErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.e(throwable, "onNetworkConnected")
        }
    }

    // A purchased plan turns the premium flag off; without a paywall the config flag is used as is
    private class PremiumMapper(private val isPremiumApp: Boolean) : Function<Result<PaywallUiEntity>, Boolean> {
        /**
         * With a config value of true, a loaded paywall with a purchased plan gives false, one
         * without gives true, and a failed load falls back to true.
         */
        override fun apply(paywall: Result<PaywallUiEntity>): Boolean =
            paywall.getOrNull()?.paywall?.let { !it.hasPurchasedPlan() && isPremiumApp } ?: isPremiumApp
    }
}
