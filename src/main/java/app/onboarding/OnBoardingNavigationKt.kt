/*
 * Builds an OnBoardingNavigation for a fragment or activity that registers the walk-through result
 * contract and observes its owner's lifecycle.
 */
package app.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import uk.co.valroro.feature.onboarding.ui.OnBoardingActivity
import uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation

/**
 * registerForActivityResult fails if it runs after the owner has started, so the lambda must be
 * invoked early.
 */
fun Fragment.fragmentNavigation(): OnBoardingNavigation = OnBoardingNavigation { onResult ->
    registerForActivityResult(OnBoardingActivity.IntentContract(), onResult)
}
    .also { lifecycle.addObserver(it) }

fun FragmentActivity.activityNavigation(): OnBoardingNavigation = OnBoardingNavigation { onResult ->
    registerForActivityResult(OnBoardingActivity.IntentContract(), onResult)
}
    .also { lifecycle.addObserver(it) }
