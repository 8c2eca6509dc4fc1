package uk.co.valroro

import org.junit.rules.ExternalResource
import stubs.android.keystore.AndroidKeyStoreStandIn
import stubs.backend.BackendServer
import stubs.pubnub.PubNubServer
import uk.co.valroro.application.DaggerAppComponent

/**
 * A class rule that starts the backend stand-in and points the app's server-URL setting at it before
 * Robolectric creates the Application, so that the app's first request reaches it. [withPubNub] also
 * starts the PubNub stand-in, points the app's PubNub setting at it and has the backend publish there.
 */
class StandInBackend(withPubNub: Boolean = false) : ExternalResource() {
    val server = BackendServer()
    val pubnub = if (withPubNub) PubNubServer() else null

    override fun before() {
        AndroidKeyStoreStandIn.install()
        server.start()
        System.setProperty(DaggerAppComponent.SERVER_URL_PROPERTY, server.baseUrl)
        pubnub?.start()?.let {
            server.usePubNub(it)
            System.setProperty(DaggerAppComponent.PUBNUB_URL_PROPERTY, it.url)
        }
    }

    override fun after() {
        System.clearProperty(DaggerAppComponent.SERVER_URL_PROPERTY)
        server.stop()
        pubnub?.let {
            System.clearProperty(DaggerAppComponent.PUBNUB_URL_PROPERTY)
            it.stop()
        }
    }
}
