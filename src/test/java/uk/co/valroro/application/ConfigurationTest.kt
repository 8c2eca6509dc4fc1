package uk.co.valroro.application

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.android.keystore.AndroidKeyStoreStandIn
import stubs.backend.BackendServer
import uk.co.valroro.disciple.core.service.config.BundledJsonFactoryImpl
import uk.co.valroro.disciple.core.service.config.ConfigurationService

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    companion object {
        private val backend = BackendServer()

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AndroidKeyStoreStandIn.install()
            backend.start()
            System.setProperty(DaggerAppComponent.SERVER_URL_PROPERTY, backend.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            System.clearProperty(DaggerAppComponent.SERVER_URL_PROPERTY)
            backend.stop()
        }
    }

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    @Test
    fun configurationComesFromTheBackendAndIsKeptForTheNextStart() {
        backend.setConfiguration("""{"login_using_magic_links":true,"legal":{"terms_conditions":{"version":3,"url":"https://example.org/terms"}}}""")
        val registration = component.appRepository.appRegistration()
        assertFalse(component.appRepository.hasRemoteConfiguration())

        component.appRepository.loadConfiguration().blockingGet()

        assertTrue(registration.loginUsingMagicLinks())
        assertEquals("https://example.org/terms", registration.legal()?.termsConditions?.url)
        val nextStart = ConfigurationService(RuntimeEnvironment.getApplication(), BundledJsonFactoryImpl(RuntimeEnvironment.getApplication(), component.gson), component.retrofit)
        assertTrue(nextStart.latestConfiguration.value!!.loginUsingMagicLinks)
    }

    @Test
    fun bundledConfigurationIsReadBeforeAnyNetworkCall() {
        val registration = component.appRepository.appRegistration()
        assertTrue(registration.sentry()?.enabled == false)
        assertEquals(null, registration.onboardingVideoUrl)
    }
}
