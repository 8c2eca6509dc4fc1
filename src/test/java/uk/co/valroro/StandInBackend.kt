package uk.co.valroro

import org.junit.rules.ExternalResource
import stubs.android.keystore.AndroidKeyStoreStandIn
import stubs.backend.BackendServer
import uk.co.valroro.application.DaggerAppComponent

/**
 * A class rule that starts the backend stand-in and points the app's server-URL setting at it before
 * Robolectric creates the Application, so that the app's first request reaches it.
 */
class StandInBackend : ExternalResource() {
    val server = BackendServer()

    override fun before() {
        AndroidKeyStoreStandIn.install()
        server.start()
        System.setProperty(DaggerAppComponent.SERVER_URL_PROPERTY, server.baseUrl)
    }

    override fun after() {
        System.clearProperty(DaggerAppComponent.SERVER_URL_PROPERTY)
        server.stop()
    }
}
