/*
 * Hosts the bottom-navigation screen. onCreate builds a HomeViewModel from the injected provider
 * and gives it to a BottomNavigationViewObserver, which then answers isBottomNavigationHandled.
 * Back presses go to the visible nav host's top fragment when its back stack has entries. On the
 * root screen a second press within two seconds finishes the activity. onResume takes any
 * push-notification deep link off the intent and runs it through deepLinkExecutor.
 */
package uk.co.valroro.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.injection.HomeViewModel
import app.menu.MenuEnabledProvider
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import javax.inject.Provider
import navigation.NavigationAction
import pushnotify.DeepLinkHandler
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

abstract class MainActivity : BaseActionBarActivity() {
    /**
     * Reads the lateinit observer, so it must not be queried before onCreate assigns it.
     */
    override val isBottomNavigationHandled get() = bottomNavigationViewObserver.canNavigateBack()

    @Inject
    lateinit var badgeViewModelProvider: Provider<HomeViewModel>
    private lateinit var bottomNavigationViewObserver: BottomNavigationViewObserver

    @Inject
    lateinit var conversationsRepository: ConversationsRepository

    @Inject
    lateinit var pushNotificationDeepLink: DeepLinkHandler

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so onDestroy can cancel the reset if the activity goes away inside the two-second
     * window.
     */
    private var pendingExitResetRunnable: Runnable? = null
    private var backPressPending = false

    override fun onBackPressed() {
        // Each bottom tab hosts its own graph; the one on show is the primary navigation fragment.
        val navHostFragment =
            supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        // Null when no host fragment is found, and null is not 0, so that case falls to the else
        // branch and ends in super.onBackPressed.
        val backStackEntryCount = navHostFragment?.childFragmentManager?.backStackEntryCount
        // With entries, the last child fragment is asked first if it implements
        // MenuEnabledProvider; default back handling runs only when handleBackPressed returns
        // false or the fragment is not a provider.
        if (backStackEntryCount == 0) {
            // on the root screen a second back press within two seconds exits
            if (!backPressPending) {
                backPressPending = true
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show()
                val runnable: Runnable = Runnable { backPressPending = false }
                // 2 seconds becomes 2000 ms; after that the flag clears, and the next press only
                // shows the toast again.
                handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(2))
                pendingExitResetRunnable = runnable
            } else {
                finish()
            }
        } else {
            (navHostFragment?.childFragmentManager?.fragments?.let { it[it.size - 1] } as? MenuEnabledProvider)
                ?.takeIf { it.handleBackPressed() }
                ?: super.onBackPressed()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_bottom_nav)

        // ViewModelProvider calls the factory only when this activity's store has no HomeViewModel
        // yet, so a recreated activity reuses the existing instance.
        val navigationViewModel =
            ViewModelProvider(
                this, ViewModelFactory(badgeViewModelProvider::get)
            ).get(HomeViewModel::class.java)
        bottomNavigationViewObserver =
            BottomNavigationViewObserver.fromActivity(this, navigationViewModel)

        actionBarComponent.bindViews(this)
    }

    override fun showFriendsDeepLink(arguments: DeepLinkArguments) {
        super.showFriendsDeepLink(arguments)

        // keep the conversations subscription alive for the activity's lifetime
        lifecycleDisposables.add(conversationsRepository.getConversations())
    }

    override fun onDestroy() {
        super.onDestroy()

        accountNotificationRepository.unregisterFromUpdates()

        // Null if back was never pressed on the root screen; otherwise the reset callback is
        // removed so it cannot fire after destruction.
        pendingExitResetRunnable?.let { handler.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()
        // The deep link is taken off the intent as it is read, so it is executed once, not again
        // on each later resume or after the activity is recreated.
        val arguments = pushNotificationDeepLink.takeArguments(intent)

        if (arguments != null) {
            deepLinkExecutor.execute(NavigationAction.create(this, navigationHandler), false, arguments)
        }
    }

    /**
     * Uses the same host lookup as onBackPressed, but a missing host or child manager gives 0
     * instead of null.
     */
    fun backStackEntryCount(): Int {
        return (supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment))?.childFragmentManager?.backStackEntryCount
            ?: 0
    }

    class EntryPoint : HiltMainActivity()
}
