/*
 * Shows the user's notification activities in a list, with a header prompt asking them to turn
 * notifications on. The view model loads the list and publishes it through an observable that is
 * watched in onViewCreated; each result goes through showNotifications, which switches between the
 * list and an info message. Adapter callbacks send a row tap to a deep link, "not now" to
 * dismissing the prompt, and "turn on" to a permission request or the system settings.
 * notificationsEnabledBefore is recorded in onCreate and onPause, then compared in onResume to
 * spot a setting the user changed while away.
 */
package uk.co.valroro.domain.notificationcentre

import android.Manifest.permission.POST_NOTIFICATIONS
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import actionbar.ActionBarSettings
import app.divider.SnackbarHelper
import app.nav.AppNavigator
import app.theme.ColorRole
import permission.registerFragmentRequest
import permission.registerPermissionHandler
import uk.BaseNotificationCentreFragment
import uk.NotificationsAdapter
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.activities.NotificationActivity
import navigation.NavigationAction

class NotificationCentreFragment : BaseNotificationCentreFragment() {

    private lateinit var infoText: TextView
    private lateinit var infoContainer: View

    lateinit var deepLinkExecutor: DeepLinkExecutor
    lateinit var deepLinkArgumentsFactory: DeepLinkArgumentsFactory
    lateinit var navigationHandler: AppNavigator

    /**
     * Notification state seen at creation or at the last pause; onResume compares the current
     * state against it.
     */
    private var notificationsEnabledBefore = false

    private val notificationViewModel by viewModels<NotificationCentreFragmentVM>()

    /**
     * Records the dismissal, removes the header from the list at once, then tells the view model
     * to dismiss the settings prompt.
     */
    private fun notNowClicked() {
        notificationViewModel.trackDismissed()
        adapter.removePromptHeader()
        notificationViewModel.dismissSettings()
    }

    override fun onPause() {
        super.onPause()
        notificationsEnabledBefore = notificationViewModel.areNotificationsEnabled()
    }

    private fun onActivityClicked(activity: NotificationActivity, clickCount: Int) {
        when (clickCount) {
            // Only the first click since the row was bound opens the deep link; later clicks are
            // ignored.
            0 -> {
                notificationViewModel.markActivitySeen(activity.id)
                // Uses actionV2 when it is present and falls back to action when it is null.
                val uri = activity.actionV2 ?: activity.action
                val data = deepLinkArgumentsFactory.create(uri, false)
                // requireActivity throws if the fragment is no longer attached, so this runs only
                // while the click can still navigate.
                deepLinkExecutor.execute(NavigationAction.create(requireActivity(), navigationHandler), isDeepLink = false, deepLink = data)
            }
        }
    }

    private fun openNotificationSettingsClicked() {
        notificationViewModel.trackViewed()
        navigationHandler.openNotificationSettings()
    }

    /**
     * Resets to the list view first. An empty list, even an Error with no items, shows the "no
     * notifications" message instead. A non-empty Error only shows its exception, if any, in a
     * snackbar and leaves the adapter's current rows as they are.
     */
    private fun showNotifications(snackbarHelper: SnackbarHelper, list: EndlessList<NotificationActivity>) {
        recyclerView?.visibility = View.VISIBLE
        infoContainer.visibility = View.INVISIBLE
        infoText.text = ""
        isRefreshing = false
        if (list.list.isEmpty()) {
            showInfoMessage(getString(R.string.no_notifications))
        } else {
            when (list) {
                is EndlessList.Error -> {
                    list.error.exception?.also(snackbarHelper::showError)
                }
                else -> adapter.setList(list)
            }
        }

    }

    private fun showInfoMessage(message: String) {
        recyclerView?.visibility = View.INVISIBLE
        infoContainer.visibility = View.VISIBLE
        infoText.text = message
    }

    override fun isToolbarScrollEnabled() = false

    /**
     * Called from onDestroyView so cached views do not outlive the fragment's view.
     */
    fun clearViewCache() {
        viewsById.clear()
    }

    override fun getLayoutResId(): Int = R.layout.activity_notification_centre

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout without these ids fail here rather than later.
        infoText = view.findViewById<TextView>(R.id.info_text)!!
        infoContainer = view.findViewById<View>(R.id.info_container)!!
        recyclerView?.setAdapter(adapter)
        view.findViewById<View>(R.id.notification_centre_root)?.apply {
            background = ColorDrawable(ColorRole.WALL_BACKGROUND.colorInt(view.context))
        }

        // Marks everything seen before the first load is requested.
        notificationViewModel.markAllSeen()
        onReloadRequested()
        val snackbarHelper = SnackbarHelper(view)
        // Bound to viewLifecycleOwner, so updates stop after onDestroyView; one SnackbarHelper
        // serves every emission for this view.
        notificationViewModel.getNotificationActivities().observe(viewLifecycleOwner, Observer { showNotifications(snackbarHelper, it) })
        adapter.setPromptShown(notificationViewModel.showSettingsBannerIfNeeded())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * From Android 13, asks for POST_NOTIFICATIONS and re-checks whether the banner should show
     * once it is granted. On older versions permissionRequest is null, so the elvis goes straight
     * to the notification settings.
     */
    private fun turnOnNotification() {
        permissionRequest?.apply {
            requestPermissions {
                permissionRequestHandler.handleResult(it, onGranted = {
                    adapter.setPromptShown(notificationViewModel.showSettingsBannerIfNeeded())
                })
            }
        } ?: openNotificationSettingsClicked()
    }

    override fun createLayoutConfig() = ActionBarSettings.createTitledForceText(getString(R.string.notifications))

    override fun onReloadRequested() {
        super.onReloadRequested()
        notificationViewModel.loadNotificationActivities()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationsEnabledBefore = notificationViewModel.areNotificationsEnabled()
    }

    /**
     * Example: disabled at pause and enabled now calls trackTapped; enabled at pause and disabled
     * now calls trackScrolled; no change tracks nothing. The list reloads on every resume.
     */
    override fun onResume() {
        super.onResume()
        val areNotificationEnabled = notificationViewModel.areNotificationsEnabled()
        adapter.setPromptShown(notificationViewModel.showSettingsBannerIfNeeded())
        if (areNotificationEnabled && !notificationsEnabledBefore) {
            notificationViewModel.trackTapped()
        } else if (!areNotificationEnabled && notificationsEnabledBefore) {
            notificationViewModel.trackScrolled()
        }
        notificationViewModel.loadNotificationActivities()
    }

    // The runtime notification permission only exists from Android 13 on
    private val permissionRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerFragmentRequest(POST_NOTIFICATIONS) else null

    /**
     * The lambda given here opens the notification settings screen.
     */
    private val permissionRequestHandler = registerPermissionHandler { openNotificationSettingsClicked() }

    private val viewsById = mutableMapOf<Int, View>()

    /**
     * Each of the three callbacks forwards to a private handler in this fragment.
     */
    private val adapter = NotificationsAdapter(
        onClick = { item: NotificationActivity, clickCount: Int -> onActivityClicked(item, clickCount) },
        notNow = { notNowClicked() },
        turnOn = { turnOnNotification() })
}
