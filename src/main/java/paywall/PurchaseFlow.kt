/*
 * Opens the paywall activity for a set of subscriptions in one of two ways. The first is an
 * ActivityResultLauncher, whose result goes to the shared completion callback and then to the
 * caller's latest callback. The second is a plain startActivity that reports no result. The
 * factory registers a launcher only if the fragment or activity has not yet reached STARTED,
 * because AndroidX refuses result registration from that state on. Otherwise it leaves the flow to
 * start the activity directly.
 */
package paywall

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import paywall.PaywallNavigation.Factory
import paywall.PaywallNavigation.Result
import paywall.PaywallNavigation.ResultCallback
import uk.co.valroro.feature.paywall.ui.PaywallActivity

internal class PurchaseFlow(
    private val onPurchaseCompleteSideEffect: ResultCallback,
    launcherProvider: (((Result) -> Unit) -> ActivityResultLauncher<Set<String>>)?,
    private val launchActivity: (Set<String>) -> Unit,
) : PaywallNavigation {

    /**
     * Holds only the latest launch callback; a new launch replaces it, and a delivered result does
     * not clear it.
     */
    private var resultCallback: ((Result) -> Unit)? = null

    /**
     * Registration happens during construction, so the flow must be built while its owner is still
     * before STARTED for a launcher to exist.
     */
    private val purchaseLauncher = launcherProvider?.invoke { result ->
        onPurchaseCompleteSideEffect.invoke(result)
        resultCallback?.invoke(result)
    }

    override fun launch(subscriptions: Set<String>, callback: ((Result) -> Unit)?) {
        // Without a callback no result is wanted, so the activity starts directly and
        // onPurchaseCompleteSideEffect is not called either.
        if (callback == null) {
            launchActivity(subscriptions)
        } else {
            resultCallback = callback
            // With no launcher, this falls back to a direct start, so the stored callback is never
            // invoked for this launch.
            purchaseLauncher?.launch(subscriptions)
                ?: launchActivity.invoke(subscriptions)
        }
    }

    class PurchaseFlowFactory(private val onPurchaseComplete: ResultCallback) : Factory {

        /**
         * True in STARTED or RESUMED, the states in which registerForActivityResult may no longer
         * be called.
         */
        fun LifecycleOwner.isStarted() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

        override fun fromFragment(fragment: Fragment): PaywallNavigation {
            val contract = PaywallActivity.PaywallContract()
            val registryProvider = if (fragment.isStarted()) null
            else ({ callback: (Result) -> Unit ->
                fragment.registerForActivityResult(contract) { callback.invoke(it) }
            })
            return PurchaseFlow(onPurchaseComplete, registryProvider) { subscriptions ->
                fragment.requireActivity().run { startActivity(contract.createIntent(this, subscriptions)) }
            }
        }

        override fun fromActivity(fragmentActivity: FragmentActivity): PaywallNavigation {
            val contract = PaywallActivity.PaywallContract()
            val registryProvider = if (fragmentActivity.isStarted()) null
            else ({ callback: (Result) -> Unit ->
                fragmentActivity.registerForActivityResult(contract) { callback.invoke(it) }
            })
            return PurchaseFlow(onPurchaseComplete, registryProvider) { subscriptions ->
                fragmentActivity.startActivity(contract.createIntent(fragmentActivity, subscriptions))
            }
        }
    }

}
