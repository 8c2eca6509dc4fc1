/*
 * Robolectric tests of the launcher's routing. Each test builds StartupActivity.EntryPoint from
 * the package's launch intent, polls the main looper until Robolectric records a started activity,
 * and compares that activity's class name. The backend rule is shared by the whole class and reset
 * before each test. The longer tests carry on from the routed screen, building each next activity
 * from its recorded intent and clicking its views.
 */
package app.injection

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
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
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import uk.co.valroro.ShellBrowser
import uk.co.valroro.StandInBackend
import uk.co.valroro.StandInIdentityProvider
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication

/** The splash router, started as the launcher activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartupRouterTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    /**
     * Resets the shared server before each test, because the class rule outlives single tests.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    /**
     * A getter evaluated on each use, so it reaches the component of the application that
     * Robolectric made for the running test.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /** Opens the launcher screen and returns the class of the screen it starts next, or null if it starts none. */
    private fun route(): String? {
        val application = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume, with the intent a launcher
        // would send.
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        return nextScreen()?.component?.className
    }

    private fun nextScreen(): Intent? {
        // Ten seconds of wall-clock time, because the app's startup work runs off the main thread;
        // each round idles the main looper, checks for a started activity and sleeps 20 ms, so
        // there are about 500 rounds at most.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the intent off Robolectric's list, so each started screen
            // is returned once and the next call yields the next one.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun signIn(email: String) {
        backend.server.seedAccount(email, "secret1")
        // Signs in through the app's own account repository, blocking until done, so the launcher
        // finds a stored session.
        component.accountRepository.login(email, "secret1").blockingGet()
    }

    @Test
    fun newUserWithoutAnOnboardingVideoGoesToTheWelcomeImage() {
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
    }

    @Test
    fun aNewUserAgreesToTheTermsBeforeRegistering() {
        backend.server.setConfiguration("""{"legal":{"onboarding":{"version":3,"url":"${backend.server.baseUrl}/terms"}}}""")
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
        // Robolectric does not start activities from intents, so each next screen is built by
        // hand.
        val welcome = Robolectric.buildActivity(WelcomeImageActivity.EntryPoint::class.java).setup().get()

        welcome.findViewById<View>(R.id.getstarted)!!.performClick()
        val terms = nextScreen()!!
        assertEquals(TermsPolicyActivity::class.java.name, terms.component?.className)
        Robolectric.buildActivity(TermsPolicyActivity::class.java, terms).setup().get().findViewById<View>(R.id.i_agree)!!.performClick()

        // This is a nested class name: the escaped $ makes the string hold
        // RegisterUserActivity$EntryPoint.
        assertEquals("uk.co.valroro.domain.register.RegisterUserActivity\$EntryPoint", nextScreen()?.component?.className)
    }

    @Test
    fun aSignedOutMemberOfAMagicLinkAppSignsInWithTheEmailedCode() {
        // Magic-link login is switched on and the member already exists, so the email screen leads
        // to a mailed code.
        backend.server.setConfiguration("""{"login_using_magic_links":true}""")
        backend.server.seedAccount("member@example.org", "secret1")
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
        Robolectric.buildActivity(WelcomeImageActivity.EntryPoint::class.java).setup().get().findViewById<View>(R.id.getstarted)!!.performClick()
        val emailScreen = Robolectric.buildActivity(MagicLinkEmailActivity::class.java, nextScreen()).setup().get()

        emailScreen.findViewById<EditText>(R.id.et_input)!!.setText("member@example.org")
        emailScreen.findViewById<View>(R.id.btn_next)!!.performClick()
        val codeScreen = Robolectric.buildActivity(MagicLinkCodeActivity::class.java, nextScreen()).setup().get()
        val mail = backend.server.mail.single()
        assertTrue(mail.startsWith("To: member@example.org"))
        // The digits that follow "code is" in the mail are typed in as the code.
        codeScreen.findViewById<EditText>(R.id.et_code)!!.setText(Regex("code is (\\d+)").find(mail)!!.groupValues[1])
        codeScreen.findViewById<View>(R.id.btn_next)!!.performClick()

        assertEquals("uk.co.valroro.activity.MainActivity\$EntryPoint", nextScreen()?.component?.className)
        assertTrue(backend.server.isSessionValid(component.tokenStorage.load()!!.secretId))
    }

    @Test
    fun aNewMemberSignsInWithSsoAtTheIdentityProviderAndGoesOnToOnboarding() {
        // The identity provider runs against the same backend and knows the new user, while
        // ShellBrowser answers the browser intents.
        val identityProvider = StandInIdentityProvider.start(backend.server)
        identityProvider.addUser("new@example.org", "provider-secret", "New Member")
        val application = RuntimeEnvironment.getApplication()
        ShellBrowser.install(application)
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
        Robolectric.buildActivity(WelcomeImageActivity.EntryPoint::class.java).setup().get().findViewById<View>(R.id.getstarted)!!.performClick()
        val register = Robolectric.buildActivity(RegisterUserActivity.EntryPoint::class.java, nextScreen()).setup()

        register.get().findViewById<View>(R.id.sign_up_p_sign_up_button)!!.performClick()
        // AppAuth's own activities take the sign-in to the browser and its redirect back to the register screen
        val authorization = nextScreen()!!
        // The management activity sends out the browser intent, which ShellBrowser.follow answers
        // by signing in as the provider's user and returning the redirect intent.
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, authorization).setup()
        val redirect = ShellBrowser.follow(application, nextScreen()!!, "new@example.org", "provider-secret")!!
        // The redirect receiver passes the response on to the management activity in a new intent.
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, redirect).setup()
        // The new intent is delivered to the running management activity between pause and resume,
        // as the system does for a reused activity, and the activity then sets its result.
        management.pause().newIntent(nextScreen()).resume()
        // The register screen receives that result as the answer to its authorization intent.
        shadowOf(register.get()).receiveResult(authorization, shadowOf(management.get()).resultCode, shadowOf(management.get()).resultIntent)

        assertEquals("uk.co.valroro.feature.onboarding.ui.OnBoardingActivity\$EntryPoint", nextScreen()?.component?.className)
        assertTrue(backend.server.isSessionValid(component.tokenStorage.load()!!.secretId))
        assertEquals("New Member", backend.server.account("new@example.org")?.get("display_name")?.asString)
        identityProvider.stop()
    }

    @Test
    fun signedInUserOfAFreeAppGoesOnToTheApp() {
        signIn("free@example.org")

        assertEquals("uk.co.valroro.activity.MainActivity\$EntryPoint", route())
        assertEquals("free@example.org", component.accountRepository.latestUserInstance()?.email)
    }

    @Test
    fun unpaidUserOfAPremiumAppGoesToThePaywall() {
        backend.server.setConfiguration("""{"forced_trial_enabled":true,"subscriptions_enabled":true}""")
        signIn("unpaid@example.org")

        assertEquals(PaywallActivity.EntryPoint::class.java.name, route())
    }

    @Test
    fun anExpiredSessionCountsAsSignedOut() {
        // A token the backend never issued, so the router treats the user as signed out and sends
        // them to the welcome image.
        component.tokenStorage.save(auth.AuthenticationToken("gone", null, "gone", null))

        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
    }

    @Test
    fun anAppOlderThanTheSupportedVersionAsksForAnUpgradeInsteadOfGoingOn() {
        backend.server.setConfiguration("""{"min_supported_version":{"android":"9.0"}}""")

        // With this minimum no screen is started, so route() waits its full ten seconds and
        // returns null while the upgrade dialog is showing.
        assertNull(route())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theOsDeprecationWarningComesOnOldSystemsOnceInFourteenDays() {
        val viewModel = component.startupViewModel.get()
        viewModel.sdkIntProvider = { 27 }
        assertTrue(viewModel.isOsDeprecated())

        // Once the warning is marked as shown, the same view model reports false.
        viewModel.markOsDeprecationWarningShown()

        assertFalse(viewModel.isOsDeprecated())
        assertFalse(component.startupViewModel.get().apply { sdkIntProvider = { 28 } }.isOsDeprecated())
    }
}
