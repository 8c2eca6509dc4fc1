/*
 * Shows the notification settings screen: a master switch that mirrors the system-level
 * permission, an optional notification-option entry, and six per-category switches mapped to
 * server-side block flags. Preferences are inflated and looked up in onCreatePreferences, and
 * onViewCreated fills the category switches from the view model's blocks response. Every switch
 * write that reaches SharedPreferences while the fragment is resumed is turned into a full
 * NotificationBlocksDto and sent through the view model. onResume re-reads the system permission
 * each time, so returning from the system settings screen updates the master switch.
 */
package uk.co.valroro.domain.settings

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.nav.AppNavigator
import app.styling.appComponent
import ui.AnalyticsEvents
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksDto

/**
 * The shared-preference listener is registered in onResume and unregistered in onPause, so
 * category changes are only pushed to the view model while the fragment is resumed.
 */
abstract class NotificationSettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val viewModel by viewModels<NotificationSettingsViewModel>()

    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var postTracker: AnalyticsEvents

    /**
     * Each preference is looked up by key after inflation and stays null if the XML lacks that
     * key; every use goes through a safe call.
     */
    private var enableNotificationsPreference: SwitchPreference? = null
    private var notificationOptionPreference: Preference? = null
    private var generalPreferenceGroup: PreferenceGroup? = null

    private var liveStreamsPreference: SwitchPreference? = null
    private var newMessagesPreference: SwitchPreference? = null
    private var friendRequestsPreference: SwitchPreference? = null
    private var onYourPostsPreference: SwitchPreference? = null
    private var byFriendsPreference: SwitchPreference? = null
    private var mentionsPreference: SwitchPreference? = null

    private fun initPreferences() {
        enableNotificationsPreference = findPreference(getString(R.string.pn_settings_enable_notifications))
        notificationOptionPreference = findPreference(getString(R.string.prefs_pn_notification_option))
        generalPreferenceGroup = findPreference(getString(R.string.pn_settings_header_general))
        liveStreamsPreference = preferenceManager.findPreference(getString(R.string.pn_settings_live_streams))
        newMessagesPreference = preferenceManager.findPreference(getString(R.string.pn_settings_new_messages))
        friendRequestsPreference = preferenceManager.findPreference(getString(R.string.pn_settings_friend_requests))
        onYourPostsPreference = preferenceManager.findPreference(getString(R.string.pn_settings_on_your_posts))
        byFriendsPreference = preferenceManager.findPreference(getString(R.string.pn_settings_by_friends))
        mentionsPreference = preferenceManager.findPreference(getString(R.string.pn_settings_mentions))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // rootKey is ignored, so the whole XML hierarchy is always inflated.
        setPreferencesFromResource(R.xml.notifications_settings_preferences, null)
        // Must run after inflation, because findPreference returns null before the hierarchy
        // exists.
        initPreferences()

        // The switch is not toggled here; its state is re-read from the system in onResume.
        enableNotificationsPreference?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, _ ->
                AppNavigator.create(requireActivity()).openNotificationSettings()
                false
            }

        // Runs only once, at creation, so a change in streaming ability shows up only when the
        // fragment is recreated.
        updateNotificationOptionVisibility()

        postTracker.trackNotificationSettingsOpened()
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences
            ?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences
            ?.registerOnSharedPreferenceChangeListener(this)

        // System state is read only inside a BaseActionBarActivity; elsewhere the switches keep
        // their persisted state and stay enabled.
        if (activity is BaseActionBarActivity) {
            val notificationManager = NotificationManagerCompat.from(requireActivity())
            val checked = notificationManager.areNotificationsEnabled()
            // This is a nullable Boolean; if the master preference is missing, oldValue is null
            // and the change is always tracked.
            val oldValue = enableNotificationsPreference?.isChecked
            enableNotificationsPreference?.isChecked = checked
            // The six category switches are greyed out whenever the system blocks this app's
            // notifications.
            setPreferencesEnabled(checked)
            if (checked != oldValue) {
                postTracker.trackNotificationSettingsChanged(checked)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setDivider(ColorDrawable(appComponent().getColor("post_detail")))
        setDividerHeight(1)
        view.setBackgroundColor(appComponent().getColor("post_background"))

        // The server stores blocked flags, while the switches show allowed states, so each value
        // is inverted: liveStreamStartBlocked = true leaves the live-streams switch unchecked.
        viewModel.getBlocksResponse().observe(viewLifecycleOwner) {
            // Destructuring takes the response's first component, which holds the blocks.
            val (notificationBlocks) = it

            liveStreamsPreference?.isChecked = !notificationBlocks.liveStreamStartBlocked
            newMessagesPreference?.isChecked = !notificationBlocks.newMessageInConversationBlocked
            friendRequestsPreference?.isChecked = !notificationBlocks.newFriendshipRequestBlocked
            onYourPostsPreference?.isChecked = !notificationBlocks.newCommentInUserPostBlocked
            byFriendsPreference?.isChecked = !notificationBlocks.newFriendCommentInUserPostBlocked
            mentionsPreference?.isChecked = !notificationBlocks.newMentionBlocked
        }
    }

    /**
     * Builds a complete DTO on every change instead of a partial one. For the key that changed,
     * the stored value is read with a default of true, meaning not blocked. Every other field
     * comes from its switch. For example, turning off mentions stores false, so newMentionBlocked
     * becomes true while the other five copy their switches. The comparison != true makes a
     * missing switch count as blocked.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A fresh DTO is filled in below; all six fields are assigned before it is sent.
        val notificationBlocks = NotificationBlocksDto()

        notificationBlocks.liveStreamStartBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_live_streams)) {
                !sharedPreferences.getBoolean(key, true)
            } else liveStreamsPreference?.isChecked != true

        notificationBlocks.newMessageInConversationBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_new_messages)) {
                !sharedPreferences.getBoolean(key, true)
            } else newMessagesPreference?.isChecked != true

        notificationBlocks.newFriendshipRequestBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_friend_requests)) {
                !sharedPreferences.getBoolean(key, true)
            } else friendRequestsPreference?.isChecked != true

        notificationBlocks.newCommentInUserPostBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_on_your_posts)) {
                !sharedPreferences.getBoolean(key, true)
            } else onYourPostsPreference?.isChecked != true

        notificationBlocks.newFriendCommentInUserPostBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_by_friends)) {
                !sharedPreferences.getBoolean(key, true)
            } else byFriendsPreference?.isChecked != true

        notificationBlocks.newMentionBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_mentions)) {
                !sharedPreferences.getBoolean(key, true)
            } else mentionsPreference?.isChecked != true

        // Unrelated keys, such as the master switch, still send a DTO, rebuilt entirely from the
        // current switch states.
        viewModel.updateNotificationBlocks(notificationBlocks)
    }

    /**
     * The option entry is added to the general group only when the latest account can stream. A
     * null account or a false result removes it.
     */
    private fun updateNotificationOptionVisibility() {
        val option = notificationOptionPreference
        if (option != null) {
            val account = accountRepository.latestUserInstance()
            if (account?.canStream() == true) {
                generalPreferenceGroup?.addPreference(option)
            } else {
                generalPreferenceGroup?.removePreference(option)
            }
        }
    }

    /**
     * Every lookup is null-safe because findViewById returns null when the host activity's layout
     * lacks that id. The bottom bar and image toolbar are hidden, and the text toolbar shows the
     * screen title.
     */
    private fun setupToolbar() {
        val bottomNavigationView = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        bottomNavigationView?.visibility = View.GONE

        val actionBarContainer = requireActivity().findViewById<View>(R.id.actionbar_layout)
        actionBarContainer?.visibility = View.VISIBLE

        val imageToolbar = requireActivity().findViewById<ImageView>(R.id.toolbar_image)
        imageToolbar?.visibility = View.GONE

        val textToolbar = requireActivity().findViewById<TextView>(R.id.toolbar_text)
        textToolbar?.visibility = View.VISIBLE
        textToolbar?.setText(R.string.pn_settings)
    }

    /**
     * Only enables or disables the category switches; their checked state and the persisted values
     * are left untouched.
     */
    private fun setPreferencesEnabled(enabled: Boolean) {
        liveStreamsPreference?.isEnabled = enabled
        newMessagesPreference?.isEnabled = enabled
        friendRequestsPreference?.isEnabled = enabled
        onYourPostsPreference?.isEnabled = enabled
        byFriendsPreference?.isEnabled = enabled
        mentionsPreference?.isEnabled = enabled
    }

    @AndroidEntryPoint
    class EntryPoint : HiltNotificationSettingsFragment()
}
