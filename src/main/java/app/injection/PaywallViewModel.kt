package app.injection

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.u_2
import auth.TokenStorage
import app.billing.Paywall
import app.billing.PurchaseSupplier
import billing.recoverSingle
import app.config.BooleanSource
import ef.a
import ef.g
import event.Event
import je.b_2
import timber.log.Timber

class PaywallViewModel(
    private val getPaywall: PurchaseSupplier,
    private val isPremiumApp: BooleanSource,
    private val loginDataVault: TokenStorage
) : ViewModel() {

    private val compositeDisposable = b_2()

    private val paywallRequiredSource = u_2<Event<Boolean>>()
    val paywallRequired: LiveData<Event<Boolean>> = paywallRequiredSource

    fun checkRequiresPaywall() {
        // With no stored login there is nothing to check, so no event is posted and observers keep
        // their last value.
        if (loginDataVault.load() == null) return

        // Only premium apps can require the paywall, and only while no plan has been purchased
        val singleOfBoolean = isPremiumApp()
            .B(ff.a_2.c())
            .n { isPremiumApp ->
                if (isPremiumApp) {
                    getPaywall
                        .recoverSingle()
                        .B(ff.a_2.c())
                        .u { NotPaidFilter(it) }
                } else fe.u_2.t(false)
            }

        // Errors are only logged, so a failed paywall lookup never emits and the paywall is not
        // shown.
        singleOfBoolean
            .g(PaywallErrorLogger) {
                paywallRequiredSource.m(Event(it))
            }
            .a(compositeDisposable)
    }

    object PaywallErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.e(throwable, "Failed to checkIfPremiumApp paywall required")
        }
    }

    /**
     * Maps a paywall to true when a purchase is still needed, that is when no plan has been
     * bought.
     */
    object NotPaidFilter : (Paywall) -> Boolean {
        override fun invoke(paywall: Paywall): Boolean {
            return !paywall.hasPurchasedPlan()
        }
    }
}
