package uk.co.valroro

import org.junit.rules.ExternalResource
import stubs.pubnub.PubNubServer
import uk.co.valroro.application.DaggerAppComponent

/**
 * Starts the PubNub stand-in, points the app's PubNub client at it (the first time the app makes one) and
 * gives it to the backend stand-in, which publishes the live chat there and hands out its publish key.
 */
class StandInPubNub(private val backend: StandInBackend) : ExternalResource() {
    /**
     * Assigned only in before; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var server: PubNubServer
        private set

    override fun before() {
        server = PubNubServer().start()
        System.setProperty(app.di.AppModule.PUBNUB_URL_PROPERTY, server.url)
        backend.server.usePubNub(server)
    }

    override fun after() {
        // Passing null unlinks the backend from the stopped server.
        backend.server.usePubNub(null)
        System.clearProperty(app.di.AppModule.PUBNUB_URL_PROPERTY)
        server.stop()
    }
}
