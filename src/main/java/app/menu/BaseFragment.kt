/*
 * Provides a base Fragment that sets up shared screen chrome and lifecycle behavior. When the view
 * is created, it colors the status bar from the theme and applies the action bar settings from
 * createLayoutConfig through updateChrome. It also hides the floating button and sets the bottom
 * navigation's visibility. onResume subscribes to EventBusHolder events on the EventBus; each
 * event scrolls a RecyclerFragment to the top, reloads it, and then expands the app bar. onPause
 * disposes that subscription, hides the soft keyboard, clears tracked requests and expands the app
 * bar.
 */
package app.menu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import actionbar.ActionBarSettings
import actionbar.updateChrome
import app.styling.appComponent
import app.ui.window.setStatusBarColor
import events.EventBus
import events.EventBusHolder
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import requests.RequestTracker
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.kernel.logger.captureException

/**
 * Reasonably base fragment from which fragments of the app extend/inherit from for common default-like configurations
 * */
abstract class BaseFragment : Fragment(), MenuEnabledProvider, MenuVisibilityProvider, SpanCountProvider {

    private val tag = ""
    /**
     * Holds the EventBus subscription made in onResume; onPause disposes it, so refresh events
     * reach the fragment only between resume and pause.
     */
    var refreshSubscription: Disposable? = null

    /**
     * Supplies the action bar settings that applyScrollConfig hands to updateChrome; a null result
     * is passed on as is.
     */
    abstract fun createLayoutConfig(): ActionBarSettings?

    open fun isToolbarScrollEnabled(): Boolean {
        return false
    }

    // Expands the activity's app bar, if it has one
    private fun expandAppBar() {
        val appBarLayout: AppBarLayout? = activity?.findViewById(R.id.appbar)
        // The second argument, false, expands the bar at once without animating.
        appBarLayout?.setExpanded(true, false)
    }


    override fun onPause() {
        super.onPause()
        // Hides the keyboard using the activity window's token; requireActivity throws if the
        // fragment has no activity at this point.
        val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            requireActivity().window.decorView.windowToken, 0)
        clearRequests()
        expandAppBar()
        // Each resume creates a new subscription, so disposing here keeps at most one live
        // subscription per resume cycle.
        refreshSubscription?.dispose()
    }

    override fun onResume() {
        // Clears FLAG_LAYOUT_NO_LIMITS before super.onResume, so the window is laid out within the
        // screen bounds even if the flag was set earlier.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onResume()
        val act= activity
        // Only a BaseActionBarActivity host is asked to show its permissions dialog on resume.
        if (act is BaseActionBarActivity) {
            act.showPermissionsDialog()
        }
        // For every EventBusHolder event, only RecyclerFragment subclasses scroll to the top and
        // reload, while every subclass has its app bar expanded; stream errors are reported
        // through captureException.
        refreshSubscription =
            EventBus.eventsOfType(EventBusHolder::class.java).subscribeBy(
                onError = {
                    captureException(BaseFragment::class, it, "BaseFragment2#RefreshFragment")
                },
                onNext = {
                    when (this) {
                        is RecyclerFragment -> scrollToTopAndRefresh()
                    }

                    expandAppBar()
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        activity?.let {
            // Takes the status bar color from the top_bar_background theme key, and does so only
            // while an activity is attached.
            it.setStatusBarColor(appComponent().themeColor("top_bar_background"))
        }

        super.onViewCreated(view, savedInstanceState)

        // Applies the chrome settings once the view exists and BaseFragment's setup has run.
        applyScrollConfig()
        findFloatingButton()?.visibility = View.GONE
        // The subclass chooses the bottom navigation's visibility, which is View.VISIBLE by
        // default.
        activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = bottomNavigationVisibility()
    }

    fun applyScrollConfig(){
        // Derives the chrome from three hooks. For example, the default getSpanCount of 0 passes
        // true here, while SearchFragment2 returns 8 and so passes false.
        updateChrome(createLayoutConfig(), getSpanCount() == 0, isToolbarScrollEnabled())
    }

    /**
     * Each fragment has its own tracker, which clearRequests empties on every pause.
     */
    val requestTracker = RequestTracker()

    fun clearRequests() {
        requestTracker.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the same window flag as onResume, before any view is inflated.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isMenuShown(): Boolean {
        return true
    }

    override fun isMenuEnabled(): Boolean {
        return false
    }

    /**
     * A default of 0 makes applyScrollConfig pass true as its span-count argument.
     */
    override fun getSpanCount(): Int {
        return 0
    }

    /**
     * By default, reports any deep link as handled, including null arguments.
     */
    open fun handleDeepLink(arguments: DeepLinkArguments?): Boolean {
        return true
    }

    /**
     * Returning true consumes the back press; false leaves it to the activity.
     */
    open fun onBackPressed(): Boolean = false

    /** Whether the main screen's bottom navigation shows with this screen (View.VISIBLE or View.GONE). */
    open fun bottomNavigationVisibility(): Int = View.VISIBLE

    /**
     * Routes the provider's back handling to the open onBackPressed, so subclasses override just
     * that one method.
     */
    override fun handleBackPressed(): Boolean = onBackPressed()
}
