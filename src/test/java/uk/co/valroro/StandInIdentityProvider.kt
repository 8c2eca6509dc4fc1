package uk.co.valroro

import org.junit.rules.ExternalResource
import stubs.backend.BackendServer
import stubs.sso.IdentityProviderServer

/**
 * A class rule that starts the identity provider's stand-in with the app as its client and makes this process
 * trust its certificate; [nameIn] names it in the backend stand-in's configuration (again after the backend's reset()).
 */
class StandInIdentityProvider : ExternalResource() {
    val server = IdentityProviderServer()

    override fun before() {
        server.start()
        server.addClient(CLIENT_ID, REDIRECT_URI)
        server.trustInThisProcess()
    }

    override fun after() = server.stop()

    fun nameIn(backend: BackendServer) = backend.useIdentityProvider(server.host, CLIENT_ID, REDIRECT_URI)

    companion object {
        const val CLIENT_ID = "cvgnation-android"
        /** Its scheme is the one the manifest's AppAuth redirect receiver takes. */
        const val REDIRECT_URI = "uk.co.valroro.cvgnation:/oauth2redirect"
    }
}
