/*
 * Wraps this activity's onboarding navigation and subscribes the wrapper to the activity's
 * lifecycle.
 */
package app.onboarding

import androidx.fragment.app.FragmentActivity
import uk.co.valroro.feature.onboarding.ui.AppOnBoardingNavigation

fun FragmentActivity.appOnBoardingNavigation(): AppOnBoardingNavigation = AppOnBoardingNavigation(activityNavigation())
    .also { lifecycle.addObserver(it) }
