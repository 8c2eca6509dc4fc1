package app.injection

import android.os.Looper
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
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.StandInBackend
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

    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /** Opens the launcher screen and returns the class of the screen it starts next, or null if it starts none. */
    private fun route(): String? {
        val application = RuntimeEnvironment.getApplication()
        val launcher = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, launcher).setup()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(application).nextStartedActivity?.let { return it.component?.className }
            Thread.sleep(20)
        }
        return null
    }

    private fun signIn(email: String) {
        backend.server.seedAccount(email, "secret1")
        component.accountRepository.login(email, "secret1").blockingGet()
    }

    @Test
    fun newUserWithoutAnOnboardingVideoGoesToTheWelcomeImage() {
        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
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
        component.tokenStorage.save(auth.AuthenticationToken("gone", null, "gone", null))

        assertEquals(WelcomeImageActivity.EntryPoint::class.java.name, route())
    }

    @Test
    fun anAppOlderThanTheSupportedVersionAsksForAnUpgradeInsteadOfGoingOn() {
        backend.server.setConfiguration("""{"min_supported_version":{"android":"9.0"}}""")

        assertNull(route())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theOsDeprecationWarningComesOnOldSystemsOnceInFourteenDays() {
        val viewModel = component.startupViewModel.get()
        viewModel.sdkIntProvider = { 27 }
        assertTrue(viewModel.isOsDeprecated())

        viewModel.markOsDeprecationWarningShown()

        assertFalse(viewModel.isOsDeprecated())
        assertFalse(component.startupViewModel.get().apply { sdkIntProvider = { 28 } }.isOsDeprecated())
    }
}
