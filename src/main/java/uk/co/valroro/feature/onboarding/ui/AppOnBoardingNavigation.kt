/*
 * Connects the onboarding account flow to the hosting activity. Registered as a lifecycle
 * observer, it stores the FragmentActivity on ON_CREATE. awaitResult starts the account flow: a
 * dismissal cancels and closes the activity, while completion turns the optional deep link into
 * DeepLinkArguments. ON_CREATE must arrive before the flow reports back, or the lateinit activity
 * access throws.
 */
package uk.co.valroro.feature.onboarding.ui

import android.app.Activity.RESULT_CANCELED
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import injection.ServiceLocator
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory

class AppOnBoardingNavigation(private val onBoardingNavigation: OnBoardingNavigation) :
    LifecycleEventObserver {

    interface DeepLinkFactoryProvider {
        fun createFactory(): DeepLinkArgumentsFactory
    }

    private lateinit var activity: FragmentActivity
    /**
     * A getter, so each read looks up the provider through ServiceLocator and builds a new
     * factory, using the stored activity's application context.
     */
    private val deepLinkFactory get() = ServiceLocator.get(activity.applicationContext, DeepLinkFactoryProvider::class.java).createFactory()

    fun awaitResult(onComplete: (DeepLinkArguments?) -> Unit) {
        onBoardingNavigation.startAccountFlow {
            when (it) {
                OnBoardingNavigation.OnBoardingAction.Dismissed -> {
                    activity.setResult(RESULT_CANCELED)
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity; onComplete is not called on this path.
                    activity.finishAffinity()
                }

                is OnBoardingNavigation.OnBoardingAction.Onboarded -> {
                    // When the deep link is null, no factory is created and onComplete gets null.
                    val arguments = it.deepLink
                        ?.let { deepLink -> deepLinkFactory.create(deepLink) }
                    onComplete(arguments)
                }
            }
        }
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Events from owners that are not a FragmentActivity are ignored, so activity stays unset
        // for them.
        if (event == Lifecycle.Event.ON_CREATE && source is FragmentActivity) {
            activity = source
        }
    }
}
