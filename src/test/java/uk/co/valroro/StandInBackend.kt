package uk.co.valroro

import org.junit.rules.ExternalResource
import stubs.android.keystore.AndroidKeyStoreStandIn
import app.giphy.GiphyViewModel
import giphy.GiphyServiceImpl
import stubs.backend.BackendServer
import stubs.giphy.GiphyServer
import stubs.pubnub.PubNubServer
import stubs.s3.S3Server
import uk.co.valroro.application.DaggerAppComponent
import upload.s3.S3Uploader

/**
 * A class rule that starts the backend stand-in and points the app's server-URL setting at it before
 * Robolectric creates the Application, so that the app's first request reaches it. [withPubNub] also
 * starts the PubNub stand-in, points the app's PubNub setting at it and has the backend publish there; [withS3]
 * starts the S3 stand-in, points the app's S3 client at it and has the backend hand out its upload credentials;
 * [withGiphy] starts the Giphy API stand-in and points the app's Giphy address and key settings at it.
 */
class StandInBackend(withPubNub: Boolean = false, withS3: Boolean = false, withGiphy: Boolean = false) : ExternalResource() {
    val server = BackendServer()
    /**
     * Each optional server is null unless its flag is set, so tests that use !! on it need that
     * flag.
     */
    val pubnub = if (withPubNub) PubNubServer() else null
    val s3 = if (withS3) S3Server() else null
    val giphy = if (withGiphy) GiphyServer() else null

    override fun before() {
        AndroidKeyStoreStandIn.install()
        server.start()
        System.setProperty(DaggerAppComponent.SERVER_URL_PROPERTY, server.baseUrl)
        // start() returns the started server, which the block then gives to the backend and to the
        // property.
        pubnub?.start()?.let {
            server.usePubNub(it)
            System.setProperty(app.di.AppModule.PUBNUB_URL_PROPERTY, it.url)
        }
        s3?.start()?.let {
            server.useS3(it)
            System.setProperty(S3Uploader.S3_URL_PROPERTY, it.url)
        }
        giphy?.start()?.let {
            server.useGiphy(it)
            System.setProperty(GiphyServiceImpl.GIPHY_URL_PROPERTY, it.url)
            System.setProperty(GiphyViewModel.API_KEY_PROPERTY, it.apiKey)
        }
    }

    override fun after() {
        // Properties are cleared before each server stops, so nothing points at a stopped server.
        System.clearProperty(DaggerAppComponent.SERVER_URL_PROPERTY)
        server.stop()
        pubnub?.let {
            System.clearProperty(app.di.AppModule.PUBNUB_URL_PROPERTY)
            it.stop()
        }
        s3?.let {
            System.clearProperty(S3Uploader.S3_URL_PROPERTY)
            it.stop()
        }
        giphy?.let {
            System.clearProperty(GiphyServiceImpl.GIPHY_URL_PROPERTY)
            System.clearProperty(GiphyViewModel.API_KEY_PROPERTY)
            it.stop()
        }
    }
}
