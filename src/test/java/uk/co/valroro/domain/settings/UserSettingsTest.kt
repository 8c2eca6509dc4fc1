package uk.co.valroro.domain.settings

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.nav.AppNavigator
import uk.co.valroro.StandInBackend
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.PasswordresetActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import uk.co.valroro.feature.settings.account.ui.DeleteAccountEntryFragment
import uk.co.valroro.feature.webview.WebViewFragment

/** The user settings and the account's jobs, opened from the main screen by a signed-in member, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserSettingsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()

        private const val EMAIL = "fan@example.org"
    }

    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /**
     * Runs only what is due on the main looper now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(condition: () -> Boolean) {
        // A ten-second deadline on the real clock; each round runs the looper and then sleeps 20
        // ms so background calls can finish, and the final check fails the test on timeout.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun nextScreen(): Intent? {
        var next: Intent? = null
        // nextStartedActivity hands out each intent only once, and await checks the condition
        // again after its loop, so the intent is kept in next once found.
        await { next != null || shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /** Signs in, goes from the launcher to the main screen and opens the settings as the profile wall's cog does. */
    private fun openSettings(prepare: () -> Unit = {}): MainActivity {
        // The account is seeded before prepare runs, so prepare can add things that belong to it,
        // such as a post or notification blocks, or seed more accounts, all before the app signs
        // in.
        backend.server.seedAccount(EMAIL, "secret1", displayName = "Fan")
        prepare()
        val application = RuntimeEnvironment.getApplication()
        // The device's id, which every real device has and the app registers for push and logs out under.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        component.accountRepository.login(EMAIL, "secret1").blockingGet()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get()
        idle()
        AppNavigator.create(main).openSettings()
        await { main.shownScreen() is UserSettingsFragment }
        return main
    }

    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    private fun View.findText(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }

    /** Taps the settings row titled [title], scrolling the list down to it. */
    private fun MainActivity.tapRow(title: String) {
        val list = (shownScreen() as PreferenceFragmentCompat).listView
        // The list's children are only the rows laid out now, so rows further down are found only
        // after scrolling.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.isShown && it.findText(title) != null } }
        // scrollBy returns Unit, so the right-hand side scrolls by half the list's height and is
        // always false: while no row matches, each round scrolls on and keeps waiting. With a list
        // 800 px tall, each round scrolls 400 px.
        await { row() != null || list.scrollBy(0, list.height / 2) == Unit && false }
        // a row whose action needs the account takes clicks once the account has loaded
        fun preference(group: PreferenceGroup): Preference? = (0 until group.preferenceCount).map { group.getPreference(it) }
            .firstNotNullOfOrNull { if (it.title?.toString() == title) it else (it as? PreferenceGroup)?.let(::preference) }
        val screen = (shownScreen() as PreferenceFragmentCompat).preferenceScreen
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds while the matching preference has no click listener, intent or
        // fragment; when no preference has the title, the let yields null, which isn't true, so
        // the wait ends at once.
        while (preference(screen)?.let { it.onPreferenceClickListener == null && it.intent == null && it.fragment == null } == true && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        row()!!.performClick()
        idle()
    }

    /**
     * Looks only at the activity's own fragments, not child fragments, and takes the last one
     * whose dialog is showing.
     */
    private fun FragmentActivity.shownDialog(): DialogFragment? =
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull { it.dialog?.isShowing == true }

    private fun DialogFragment.view(id: Int): View = dialog!!.findViewById(id)!!

    /** The account as the backend keeps it. */
    private fun account(email: String = EMAIL) = backend.server.account(email)

    @Test
    fun theSettingsShowTheAccountsRows() {
        val main = openSettings()

        val list = (main.shownScreen() as PreferenceFragmentCompat).listView
        for (title in listOf("Change display name", "Change email", "Change password", "Notification settings", "Log out", "Delete account")) {
            // Uses the same scroll-until-found trick for each title in turn; the list keeps its
            // scroll position between titles, so the titles must appear in this order going down.
            await { list.findText(title) != null || list.scrollBy(0, list.height / 2) == Unit && false }
        }
    }

    @Test
    fun theDisplayNameChangesAfterAnEmptyNameIsRefused() {
        val main = openSettings()
        main.tapRow("Change display name")
        val dialog = main.shownDialog()!!
        val field = dialog.view(R.id.text_input_edittext) as EditText
        val update = dialog.view(R.id.dialog_change_name_update_button)

        field.setText("")
        // An empty name leaves the update button disabled.
        assertFalse(update.isEnabled)
        field.setText("Superfan")
        update.performClick()

        // The backend's copy changes first; the repository's cached user and the row on screen are
        // checked after it.
        await { account()!!.get("display_name").asString == "Superfan" }
        await { main.shownDialog() == null }
        assertEquals("Superfan", component.accountRepository.latestUserInstance()!!.displayName)
        assertTrue(main.shownScreen()!!.requireView().findText("Superfan") != null)
    }

    @Test
    fun theEmailAddressChanges() {
        val main = openSettings()
        main.tapRow("Change email")
        val dialog = main.shownDialog()!!

        (dialog.view(R.id.change_email_input) as EditText).setText("new.fan@example.org")
        dialog.view(R.id.change_email_update_button).performClick()

        // account looks accounts up by email, so the new address finds the account and the old
        // address finds nothing.
        await { account("new.fan@example.org") != null }
        assertNull(account(EMAIL))
        await { main.shownDialog() == null }
    }

    @Test
    fun aChangeOfEmailTheBackendRefusesIsShownInTheDialog() {
        // A second account already holds the address the fan then asks for, so the backend refuses
        // the change.
        val main = openSettings { backend.server.seedAccount("friend@example.org", "secret1") }
        main.tapRow("Change email")
        val dialog = main.shownDialog()!!

        (dialog.view(R.id.change_email_input) as EditText).setText("friend@example.org")
        dialog.view(R.id.change_email_update_button).performClick()

        val layout = dialog.view(R.id.change_email_input_layout) as com.google.android.material.textfield.TextInputLayout
        await { layout.error != null }
        assertTrue(dialog.dialog!!.isShowing)
        // The dialog stays open and the account keeps its old email.
        assertEquals(EMAIL, account()!!.get("email").asString)
    }

    @Test
    fun thePasswordResetIsSentForTheAccountsEmail() {
        val main = openSettings()
        main.tapRow("Change password")
        // Change password starts the reset activity rather than opening a dialog, and that
        // activity comes with the email filled in.
        val intent = nextScreen()!!
        assertEquals(PasswordresetActivity::class.java.name, intent.component?.className)

        val reset = Robolectric.buildActivity(PasswordresetActivity::class.java, intent).setup().get()
        assertEquals(EMAIL, reset.findViewById<EditText>(R.id.email)!!.text.toString())
        reset.findViewById<View>(R.id.btn_reset_password)!!.performClick()

        // passwordResets lists each email a reset was requested for, here just the fan's.
        await { backend.server.passwordResets == listOf(EMAIL) }
        await { reset.findViewById<TextView>(R.id.message)!!.text.toString() == reset.getString(R.string.reset_successful_change) }
    }

    @Test
    fun theEmailPreferencesOpenTheirWebPage() {
        // Turns email notifications on in the configuration before sign-in, for the Email
        // preferences row.
        val main = openSettings { backend.server.setConfiguration("""{"email_notifications_enabled":true}""") }
        main.tapRow("Email preferences")

        val page = main.shownScreen()
        assertTrue(page is WebViewFragment)
        // Bundle's toString prints its values, so the page's address can be checked through it.
        assertTrue(page!!.requireArguments().toString().contains("/webview/profile/settings/emails"))
    }

    @Test
    fun anUnpaidMembersSubscriptionRowOpensThePaywall() {
        val main = openSettings()
        // For an account that hasn't paid, the subscription row's title is the free_user string.
        main.tapRow(main.getString(R.string.free_user))

        assertEquals(PaywallActivity.EntryPoint::class.java.name, nextScreen()?.component?.className)
    }

    /** After the account's data is cleared, the app restarts from its launcher and a signed-out user lands on the welcome screen. */
    private fun assertRestartsAtTheWelcomeScreen() {
        val launcher = nextScreen()!!
        assertEquals(StartupActivity.EntryPoint::class.java.name, launcher.component?.className)
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, launcher).setup()
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun loggingOutEndsTheSessionAndRestartsAtTheWelcomeScreen() {
        val main = openSettings()
        // The session's secret id is read before logging out, so the server can still be asked
        // about it afterwards.
        val session = component.tokenStorage.load()!!.secretId

        main.tapRow("Log out")

        await { !backend.server.isSessionValid(session) }
        assertRestartsAtTheWelcomeScreen()
        // Logging out also clears the repository's cached user.
        assertNull(component.accountRepository.latestUserInstance())
    }

    @Test
    fun deletingTheAccountWithItsContentRemovesBothAndRestartsAtTheWelcomeScreen() {
        // The seeded post belongs to the account, so deleting the account with its content has to
        // remove the post too.
        val main = openSettings { backend.server.addPost(EMAIL, "news", "My last post") }
        main.tapRow("Delete account")
        val page = main.shownScreen()!!
        assertTrue(page is DeleteAccountEntryFragment)
        val view = page.requireView()
        await { view.findViewById<View>(R.id.pageContent)!!.isShown }

        // Chooses to delete the content too, gives consent, then asks to delete; a confirmation
        // dialog follows among the page's child fragments.
        view.findViewById<View>(R.id.deleteAll)!!.performClick()
        view.findViewById<View>(R.id.ctaConsent)!!.performClick()
        view.findViewById<View>(R.id.deleteMyAccount)!!.performClick()
        idle()
        val confirm = page.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        (confirm.dialog!!.findViewById<EditText>(R.id.delete_confirm_field)!!).setText("DELETE")
        // The action is pressed once the confirmation field holds "DELETE".
        confirm.dialog!!.findViewById<View>(R.id.dialog_action)!!.performClick()

        await { account() == null }
        // postContent returning null shows that the post went with the account.
        assertNull(backend.server.postContent(1))
        var done: DialogFragment? = null
        // A second dialog shows once the deletion is done; done keeps it once found, because await
        // checks the condition again after its loop.
        await { done != null || page.childFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.dialog?.isShowing == true }?.also { done = it } != null }
        // Its action leads the app back to the launcher.
        done!!.dialog!!.findViewById<View>(R.id.dialog_action)!!.performClick()
        assertRestartsAtTheWelcomeScreen()
    }

    @Test
    fun theNotificationSettingsShowTheBlocksAndSaveAChangedOne() {
        // Stores a block set to true for mentions, while new messages have no block.
        val main = openSettings { backend.server.setNotificationBlocks(EMAIL, """{"mention/new":true}""") }
        main.tapRow("Notification settings")
        val settings = main.shownScreen() as NotificationSettingsFragment
        val mentions = settings.findPreference<SwitchPreference>(main.getString(R.string.pn_settings_mentions))!!
        val messages = settings.findPreference<SwitchPreference>(main.getString(R.string.pn_settings_new_messages))!!
        // A blocked type shows its switch off and an unblocked one shows it on: mentions off, new
        // messages on.
        await { !mentions.isChecked && messages.isChecked }

        main.tapRow("New messages")

        // Switching new messages off stores a block for conversation/new_message, and the mentions
        // block is kept.
        await { backend.server.notificationBlocks(EMAIL)["conversation/new_message"] == true }
        assertEquals(true, backend.server.notificationBlocks(EMAIL)["mention/new"])
    }
}
