package app.welcome

import androidx.fragment.app.FragmentActivity
import uk.co.valroro.feature.welcome.ui.WelcomeVideoActivity
import uk.co.valroro.feature.welcome.ui.WelcomeVideoNavigation

/**
 * Creates a [WelcomeVideoNavigation] and registers it as a lifecycle observer of this [FragmentActivity]
 */
fun FragmentActivity.createWelcomeVideoNavigation(): WelcomeVideoNavigation {
  // The result launcher is registered lazily through this callback, so the navigation decides when
  // registration happens.
  val navigateToWelcomeVideo = WelcomeVideoNavigation { onNext: (Boolean) -> Unit ->
    this.registerForActivityResult(WelcomeVideoActivity.WelcomeVideoContract(), onNext)
  }
  // Registration as an observer lets the navigation react to this activity's lifecycle events.
  lifecycle.addObserver(navigateToWelcomeVideo)
  return navigateToWelcomeVideo
}
