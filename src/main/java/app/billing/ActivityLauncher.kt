/*
 * Contract for launching from a FragmentActivity, with a callback for purchase cancellation.
 */
package app.billing

import androidx.fragment.app.FragmentActivity

interface ActivityLauncher {
  fun launch(activity: FragmentActivity, purchaseCancelAction: () -> Unit)
}
