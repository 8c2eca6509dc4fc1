/*
 * Builds the account settings screen. It inflates a preference XML, looks up each entry by a
 * string-resource key, and then sets visibility, titles, summaries and click handlers from three
 * SettingsViewModel LiveData streams: view state, subscription state and account.
 * onCreatePreferences runs before onViewCreated, so the preferences are bound first and the
 * observers, which need viewLifecycleOwner and the snackbar helper, are attached afterwards. A
 * failure in a stream hides the affected entries and shows an error snackbar. A click either
 * navigates, opens a dialog that writes the new value into a summary, or passes the work to
 * injected helpers.
 */
package uk.co.valroro.domain.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Provider
import javax.inject.Inject
import actionbar.ActionBarSettings
import app.billing.SubscriptionPlan
import app.changeemail.ChangeEmailDialog
import app.model.ChangeNameDialogFragment as ChangeNameDialog
import app.menu.findFloatingButton
import app.di.LogoutManager
import app.nav.AppNavigator
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import app.divider.SnackbarHelper
import app.styling.appComponent
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.setNavigationBarColor2 as setNavigationBarColor
import app.settings.injection.SettingsViewModel
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.feature.webview.AppWebView
import uk.co.valroro.feature.webview.WebViewFragment

abstract class UserSettingsFragment : PreferenceFragmentCompat() {

    // Created through the injected provider so the view model keeps its own dependencies
    private val viewModel: SettingsViewModel by lazy {
        // The view model is scoped to this fragment's ViewModelStore, so the same instance is
        // returned on every access while that store lives.
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(SettingsViewModel::class.java)
    }

    @Inject
    lateinit var clearAppDataAndLogout: LogoutManager

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var viewModelProvider: Provider<SettingsViewModel>

    /**
     * These fields are nullable because findPreference returns null when a key is not in the XML.
     * Every use goes through ?., so a missing key silently skips that entry.
     */
    private var pnSettingsPreference: Preference? = null
    private var changeEmailPreference: Preference? = null
    private var changePasswordPreference: Preference? = null
    private var changeNamePreference: Preference? = null
    private var logoutPreference: Preference? = null
    private var deleteAccountPreference: Preference? = null
    private var debugSubscriptionPreference: Preference? = null
    private var subscriptionCategory: PreferenceCategory? = null
    private var emailsPreference: Preference? = null

    /**
     * The path constant is appended directly and starts with "/", so a base URL ending in a slash
     * would produce a double slash.
     */
    @Inject
    lateinit var serverUrl: String

    /**
     * Assigned in onViewCreated. Handlers that use these fields only run after that point.
     */
    private lateinit var navigationHandler: AppNavigator
    private lateinit var snackbars: SnackbarHelper
    private val inviteSender = fragmentPaywallNavigation()

    /**
     * Changes views owned by the activity: it hides the bottom navigation and floating button and
     * shows the action bar. Nothing in this fragment restores them.
     */
    private fun initAppearance(view: View) {
        val ctx = requireActivity()
        ctx.setNavigationBarColor(Color.BLACK)
        setDivider(ColorDrawable(appComponent().color("post_detail")))
        // The divider height is in pixels, so the divider is one pixel thick at any density.
        setDividerHeight(1)

        view.setBackgroundColor(appComponent().color("post_background"))

        val bottomNavigationView = activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        val actionBarLayout = activity?.findViewById<View>(R.id.actionbar_layout)
        val floatingButton = findFloatingButton()
        floatingButton?.visibility = View.GONE
        bottomNavigationView?.visibility = View.GONE
        actionBarLayout?.visibility = View.VISIBLE
        (requireActivity() as? BaseActionBarActivity)?.let {
            it.actionBarComponent.applySettings(it, ActionBarSettings.createSettingsTitle(it))
        }

        val toolbar = activity?.findViewById<Toolbar>(R.id.tb)
        // The cast requires the toolbar's parent to be an AppBarLayout. A missing toolbar gives
        // null params, and the next two lines then do nothing.
        val params = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        params?.scrollFlags = 0
        // scrollFlags 0 pins the toolbar so it does not collapse on scroll. Reassigning
        // layoutParams triggers a new layout, which applies the flags.
        toolbar?.layoutParams = params
    }

    /**
     * The observers are attached first, and LiveData delivers their values once the view lifecycle
     * is started.
     */
    private fun setupClickListeners() {
        observeState()
        observeSubscription()
        observeAccount()

        pnSettingsPreference?.setOnPreferenceClickListener {
            findNavController().navigate(R.id.action_to_notification_settings)
            true
        }
        emailsPreference?.setOnPreferenceClickListener {
            openEmailsWebView()
            true
        }

        logoutPreference?.setOnPreferenceClickListener {
            logout()
            true
        }

        deleteAccountPreference?.setOnPreferenceClickListener {
            findNavController().navigate(R.id.action_to_deleteAccount)
            true
        }
        // This placeholder stays until configSubscription replaces the title with the loaded one.
        debugSubscriptionPreference?.title = getString(R.string.loading)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The rootKey argument is ignored and null is passed, so the whole XML hierarchy is always
        // inflated.
        setPreferencesFromResource(R.xml.preferences, null)

        initPreferences()

        // Applies a cached successful state right away, for example when the fragment is
        // recreated, so visibility is correct before the observer runs. If there is no value yet
        // or the value is a failure, getOrNull returns null and nothing is applied here.
        viewModel.viewStateLiveData.value?.getOrNull()?.also(::configPreferences)
    }

    /**
     * The keys must match the android:key values in R.xml.preferences.
     */
    private fun initPreferences() {
        pnSettingsPreference = findPreference(getString(R.string.pn_settings))
        changePasswordPreference = findPreference(getString(R.string.change_password))
        logoutPreference = findPreference(getString(R.string.logout))
        deleteAccountPreference = findPreference(getString(R.string.delete_account))
        debugSubscriptionPreference = findPreference(getString(R.string.pref_debug_subscription))
        subscriptionCategory = findPreference(getString(R.string.subscription))
        emailsPreference = findPreference(getString(R.string.pn_emails))
        changeNamePreference = findPreference(getString(R.string.change_name))
        changeEmailPreference = findPreference(getString(R.string.change_email))
    }

    private fun observeState() {
        // On failure, the name, email and password entries are hidden and their listeners cleared.
        // Only observeAccount sets those listeners again; configPreferences does not.
        viewModel.viewStateLiveData
            .observe(viewLifecycleOwner) { result ->
                result.fold(
                    onSuccess = ::configPreferences,
                    onFailure = {
                        subscriptionCategory?.isVisible = false
                        emailsPreference?.isVisible = false
                        changeNamePreference?.isVisible = false
                        changeNamePreference?.onPreferenceClickListener = null
                        changeEmailPreference?.isVisible = false
                        changeEmailPreference?.onPreferenceClickListener = null
                        changePasswordPreference?.isVisible = false
                        changePasswordPreference?.onPreferenceClickListener = null
                        snackbars.showError(it)
                    }
                )
            }
    }

    /**
     * Example: with isMagicLink true and supportsEmailNotification false, the name entry shows
     * while the email, password and emails entries are hidden. The subscription category follows
     * supportsSubscription.
     */
    private fun configPreferences(viewState: SettingsViewModel.ViewState) {
        subscriptionCategory?.isVisible = viewState.supportsSubscription
        emailsPreference?.isVisible = viewState.supportsEmailNotification
        changeNamePreference?.isVisible = true
        changeEmailPreference?.isVisible = !viewState.isMagicLink
        changePasswordPreference?.isVisible = !viewState.isMagicLink
    }

    /**
     * A failure here hides only the subscription category and leaves the other entries as they
     * are.
     */
    private fun observeSubscription() {
        viewModel.subscriptionStateLiveData
            .observe(viewLifecycleOwner) { result ->
                result.fold(
                    onSuccess = ::configSubscription,
                    onFailure = {
                        subscriptionCategory?.isVisible = false
                        snackbars.showError(it)
                    }
                )
            }
    }

    private fun configSubscription(viewState: SettingsViewModel.SubscriptionState) {
        // This forces the category visible even when the view state said supportsSubscription was
        // false. Whichever observer runs last decides.
        subscriptionCategory?.isVisible = true
        debugSubscriptionPreference?.title = viewState.title
        debugSubscriptionPreference?.summary = viewState.summary
        // For a subscribed user the listener is null, so a tap does nothing.
        debugSubscriptionPreference?.onPreferenceClickListener =
            if (!viewState.isSubscribed) {
                Preference.OnPreferenceClickListener {
                    // Passes the names of every SubscriptionPlan.all() entry as a set. Only a
                    // Success result asks the view model to reload the subscription.
                    inviteSender.launch((emptyList<SubscriptionPlan>() + SubscriptionPlan.all()).map { it.name }.toSet()) { result ->
                        if (result is PaywallNavigation.Result.Success) {
                            viewModel.reloadSubscription()
                        }
                    }
                    true
                }
            } else {
                null
            }
    }

    /**
     * Each successful emission replaces all three listeners, so they always hold the account from
     * the latest emission.
     */
    private fun observeAccount() {
        viewModel.userLiveData
            .observe(viewLifecycleOwner) { accountResult ->
                accountResult.fold(
                    onSuccess = { account ->
                        changeNamePreference?.setOnPreferenceClickListener {
                            showChangeNameDialog(account.displayName)
                            true
                        }
                        changeEmailPreference?.setOnPreferenceClickListener {
                            showChangeEmailDialog(account.email)
                            true
                        }
                        changePasswordPreference?.setOnPreferenceClickListener {
                            navigateTo(account.email)
                            true
                        }
                    },
                    onFailure = {
                        snackbars.showError(it)
                    }
                )
            }
    }

    /**
     * The result only updates the summary shown on screen. The displayName captured in the click
     * listener stays the old value until userLiveData emits again.
     */
    private fun showChangeNameDialog(displayName: String) {
        ChangeNameDialog.newInstance(displayName)
            .also { dialog ->
                dialog.setOnResultListener { newName ->
                    changeNamePreference?.summary = newName
                }
            }.showDialog(
                activity
            )
    }

    private fun showChangeEmailDialog(email: String) {
        ChangeEmailDialog.newInstance(email)
            .also { dialog ->
                dialog.setOnResultListener { newEmail ->
                    changeEmailPreference?.summary = newEmail
                }
            }
            .showDialog(activity)
    }

    /**
     * Backs the change-password entry by opening the forgot-password flow with the account email.
     */
    private fun navigateTo(email: String) {
        navigationHandler.openForgotPassword(email)

    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState)
            .apply {
                // Removing the item animator makes visibility toggles from the observers apply at
                // once, without item animations.
                itemAnimator = null
            }
    }

    @AndroidEntryPoint
    class EntryPoint : HiltUserSettingsFragment()

    /**
     * navigationHandler and snackbars must be assigned before setupClickListeners, because
     * observer callbacks call snackbars.showError and the password listener uses
     * navigationHandler.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigationHandler = AppNavigator.create(requireActivity())
        snackbars = SnackbarHelper(view)
        setupClickListeners()
        initAppearance(view)
    }

    private fun logout() {
        // All logout work, including clearing app data, is handed to the injected LogoutManager
        // with the hosting activity.
        clearAppDataAndLogout.logOut(requireActivity())
    }

    private fun openEmailsWebView() {
        // Example: with serverUrl B, the url becomes B/webview/profile/settings/emails.
        val url = "$serverUrl$EMAILS_URL_PATH"
        val title = getString(R.string.pn_emails)
        val args = WebViewFragment.Args(
            url = url,
            pageTitle = title,
            colorScheme = AppWebView.ColorScheme.WALL,
        )
        // The WebViewFragment reads url, title and colour scheme from this bundle.
        findNavController().navigate(R.id.action_to_webViewFragment, args.toBundle())
    }

    companion object {
        private const val EMAILS_URL_PATH = "/webview/profile/settings/emails"
    }
}
