package app.injection

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication

/** The splash router's decisions, from the view model the app component builds, against the backend stand-in. */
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

    /** Starts the router as the splash screen does on resume and returns the first state past loading. */
    private fun route(viewModel: StartupViewModel = component.startupViewModel.get()): StartupViewModel.ViewState {
        val states = mutableListOf<StartupViewModel.ViewState>()
        viewModel.state.observeForever { states += it }
        viewModel.loadCurrentUser()
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            states.firstOrNull { it !is StartupViewModel.ViewState.Loading }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no route after loading: $states")
    }

    private fun signIn(email: String) {
        backend.server.seedAccount(email, "secret1")
        component.accountRepository.login(email, "secret1").blockingGet()
    }

    @Test
    fun newUserWithoutAnOnboardingVideoGoesToTheWelcomeImage() {
        assertEquals(StartupViewModel.ViewState.Onboarding.NoOnboardingVideo, route())
    }

    @Test
    fun signedInUserOfAFreeAppGoesOnToTheApp() {
        signIn("free@example.org")

        assertEquals(StartupViewModel.ViewState.Destination.Premium, route())
        assertEquals("free@example.org", component.accountRepository.latestUserInstance()?.email)
    }

    @Test
    fun unpaidUserOfAPremiumAppGoesToThePaywall() {
        backend.server.setConfiguration("""{"forced_trial_enabled":true,"subscriptions_enabled":true}""")
        signIn("unpaid@example.org")

        assertEquals(StartupViewModel.ViewState.Destination.Free, route())
    }

    @Test
    fun anExpiredSessionCountsAsSignedOut() {
        component.tokenStorage.save(auth.AuthenticationToken("gone", null, "gone", null))

        assertEquals(StartupViewModel.ViewState.Onboarding.NoOnboardingVideo, route())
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
