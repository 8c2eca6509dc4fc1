package app.billing

import androidx.fragment.app.FragmentActivity as h_2

interface ActivityLauncher {
  /**
   * The cancel action is passed in for the launch to run if the purchase is cancelled.
   */
  fun launch(activity: h_2, purchaseCancelAction: () -> Unit)
}
