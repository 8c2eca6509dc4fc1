/*
 * Declares how a paywall is launched, with an optional set of SKUs and a callback that receives
 * the outcome, plus a factory that builds navigation from a fragment or an activity.
 */
package paywall

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

public interface PaywallNavigation {

    public fun launch(
        skus: Set<String> = emptySet(),
        onResult: ((Result) -> Unit)? = null
    )

    /**
     * Sealed, so a `when` over the result covers all three outcomes: canceled, error with a
     * message, or success with a purchase token.
     */
    public sealed class Result {
        public object Canceled : Result()
        public data class Error(val message: String) : Result()
        public data class Success(val purchaseToken: String) : Result()
    }

    public interface ResultCallback : (Result) -> Unit

    public interface Factory {
        public fun fromFragment(fragment: Fragment): PaywallNavigation
        public fun fromActivity(activity: FragmentActivity): PaywallNavigation
    }
}
