/*
 * Decides on request whether the paywall must be shown and publishes the answer wrapped in an
 * Event. checkRequiresPaywall does nothing when no login data is stored. Otherwise it asks whether
 * the app is premium and only then loads the paywall, which NotPaidFilter maps to true when no
 * plan has been bought. A non-premium app always yields false.
 */
package app.injection

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import auth.TokenStorage
import app.billing.Paywall
import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import app.config.BooleanSource
import app.core.data.SingleUseEvent as Event
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import androidx.lifecycle.MutableLiveData

class PaywallViewModel(
    private val getPaywall: PurchaseSupplier,
    private val isPremiumApp: BooleanSource,
    private val loginDataVault: TokenStorage
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val paywallRequiredSource = MutableLiveData<Event<Boolean>>()
    val paywallRequired: LiveData<Event<Boolean>> = paywallRequiredSource

    fun checkRequiresPaywall() {
        // When load returns null the check is skipped, so paywallRequired keeps its previous
        // value.
        if (loginDataVault.load() == null) return

        // Only premium apps can require the paywall, and only while no plan has been purchased
        val singleOfBoolean = isPremiumApp()
            .subscribeOn(Schedulers.io())
            .flatMap { isPremiumApp ->
                if (isPremiumApp) {
                    getPaywall
                        .recoverSingle()
                        .subscribeOn(Schedulers.io())
                        .map { NotPaidFilter(it) }
                } else Single.just(false)
            }

        // Errors from either stage are only logged, so a failed check posts no event.
        singleOfBoolean
            .subscribeBy(PaywallErrorLogger) {
                paywallRequiredSource.postValue(Event(it))
            }
            .addTo(compositeDisposable)
    }

    object PaywallErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.e(throwable, "Failed to checkIfPremiumApp paywall required")
        }
    }

    /**
     * For example, a paywall with no purchased plan maps to true, which means the paywall is
     * required.
     */
    object NotPaidFilter : (Paywall) -> Boolean {
        override fun invoke(paywall: Paywall): Boolean {
            return !paywall.hasPurchasedPlan()
        }
    }
}
