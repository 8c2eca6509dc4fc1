/*
 * Tests where the app's configuration comes from: the bundled JSON, read before any network call;
 * the backend's configuration after loadConfiguration, kept for a later ConfigurationService; and
 * how the app's Gson reads JsonConfigurationDto. The backend is a class rule shared by the tests
 * and is not reset between them.
 */
package uk.co.valroro.application

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.valroro.StandInBackend
import uk.co.valroro.disciple.core.service.config.BundledJsonFactoryImpl
import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    @Test
    fun configurationComesFromTheBackendAndIsKeptForTheNextStart() {
        backend.server.setConfiguration("""{"login_using_magic_links":true,"legal":{"terms_conditions":{"version":3,"url":"https://example.org/terms"}}}""")
        // The registration is taken before loading, yet read after it, and must then show the
        // backend's values.
        val registration = component.appRepository.appRegistration()
        // Before the load, no remote configuration is known.
        assertFalse(component.appRepository.hasRemoteConfiguration())

        component.appRepository.loadConfiguration().blockingGet()

        assertTrue(registration.loginUsingMagicLinks())
        assertEquals("https://example.org/terms", registration.legal()?.termsConditions?.url)
        // A new ConfigurationService built from the app's context, bundled factory, Gson and
        // Retrofit makes no load call, yet must already hold the saved backend configuration, as
        // on the next start.
        val nextStart = ConfigurationService(RuntimeEnvironment.getApplication(), BundledJsonFactoryImpl(RuntimeEnvironment.getApplication(), component.gson), component.retrofit)
        assertTrue(nextStart.latestConfiguration.value!!.loginUsingMagicLinks)
    }

    @Test
    fun bundledConfigurationIsReadBeforeAnyNetworkCall() {
        val registration = component.appRepository.appRegistration()
        // The bundled JSON gives Sentry disabled and no onboarding video before anything is
        // fetched.
        assertTrue(registration.sentry()?.enabled == false)
        assertEquals(null, registration.onboardingVideoUrl)
    }

    @Test
    fun theAppsGsonReadsRegistrationAsOpenWhenTheKeyIsAbsentAndTheCamelCaseFreeApplicationKey() {
        fun read(json: String) = component.gson.fromJson(json, JsonConfigurationDto::class.java)
        // With registration_enabled absent, registrationEnabled reads as true; only an explicit
        // false turns it off.
        assertTrue(read("""{"application_id":"cvgnation"}""").registrationEnabled)
        assertFalse(read("""{"registration_enabled":false}""").registrationEnabled)
        assertTrue(read("""{"freeApplication":true}""").freeApplication)
        assertEquals("cvgnation", read("""{"application_id":"cvgnation"}""").applicationId)
    }
}
