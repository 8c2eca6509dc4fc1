package uk.co.valroro

import stubs.backend.BackendServer
import stubs.sso.IdentityProviderServer

/**
 * Starts the identity provider's stand-in with the app as its client, makes this process trust its certificate and
 * names it in the backend stand-in's configuration. Call it in a test's body, once Robolectric has set up the security
 * providers its TLS is made with; stop the server at the end.
 */
object StandInIdentityProvider {
    const val CLIENT_ID = "cvgnation-android"
    /** Its scheme is the one the manifest's AppAuth redirect receiver takes. */
    const val REDIRECT_URI = "uk.co.valroro.cvgnation:/oauth2redirect"

    fun start(backend: BackendServer): IdentityProviderServer = IdentityProviderServer().start().apply {
        // The client is registered before the backend is told, so the provider already knows it.
        addClient(CLIENT_ID, REDIRECT_URI)
        trustInThisProcess()
        backend.useIdentityProvider(host, CLIENT_ID, REDIRECT_URI)
    }
}
