/*
 * Builds AppAuth authorization and token requests from the OpenID Connect settings in the app
 * configuration. Both public methods start from fetchOpenIdConnectConfig, which reads those
 * settings and fetches the discovery document from the configured host, then pairs the two. Each
 * required key that is null is thrown as an IllegalArgumentException inside an Rx operator, so it
 * reaches the caller as an error of the Single, not a direct throw.
 */
package uk.co.valroro.feature.sso

import android.net.Uri
import io.reactivex.Single
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenRequest
import app.config.invalidateMemoized
import uk.co.valroro.feature.configuration.data.GetConfiguration

class SsoAuthRequestFactory(
    private val getConfiguration: GetConfiguration,
    private val checkRedirectUri: RedirectUriValidator,
    private val fetchAuthServiceConfiguration: DiscoveryFetcher
) {

    fun create() =
        fetchOpenIdConnectConfig().map { (oidc, authServiceConfig) ->
            val clientId = oidc.clientId ?: throw IllegalArgumentException(missingKeyMessage("client_id"))
            // Null scopes become an empty list rather than an error.
            val scopes = oidc.scopes?.toList().orEmpty()
            val redirectUri =
                oidc.redirectUri ?: throw IllegalArgumentException(missingKeyMessage("mobile_redirect_uri"))

            checkRedirectUri.ensureRedirectHandled(redirectUri)

            // The "code" response type selects the authorization code flow.
            AuthorizationRequest.Builder(
                authServiceConfig,
                clientId,
                "code",
                Uri.parse(redirectUri)
            ).setScopes(scopes).build()
        }

    /**
     * Copies the client id, redirect URI, scope, code verifier and nonce from the original
     * authorization request so the token exchange matches it. The discovery document is fetched
     * again to get the token endpoint.
     */
    fun createTokenRequest(authResponse: AuthorizationResponse) =
        fetchOpenIdConnectConfig().map { (oidc, authServiceConfig) ->
            val clientSecret = oidc.clientSecret
            // The client secret is sent as an extra parameter only when configured; otherwise no
            // additional parameters are added.
            TokenRequest.Builder(
                authServiceConfig,
                authResponse.request.clientId
            )
                .setRedirectUri(authResponse.request.redirectUri)
                .setScope(authResponse.request.scope)
                .setCodeVerifier(authResponse.request.codeVerifier)
                .setGrantType("authorization_code")
                .setNonce(authResponse.request.nonce)
                .setAuthorizationCode(authResponse.authorizationCode)
                .setAdditionalParameters(clientSecret?.let { mapOf("client_secret" to it) }.orEmpty())
                .build()
        }

    private fun fetchCommunityOpenIdConnect() =
        getConfiguration().flatMap {
            // If the settings are absent, the cached configuration is invalidated and fetched once
            // more. A second miss fails with the missing openid_connect message.
            it.openidConnect?.let { openidConnect ->
                Single.just(openidConnect)
            } ?: run {
                // No OpenID Connect settings in the current configuration: drop it and fetch it again
                getConfiguration.invalidateMemoized()
                getConfiguration().flatMap {
                    Single.just(
                        it.openidConnect
                            ?: throw IllegalArgumentException(missingKeyMessage("openid_connect"))
                    )
                }
            }
        }

    /**
     * The host is stored without a scheme, so it is wrapped as https, followed by the standard
     * well-known openid-configuration path.
     */
    private fun fetchOpenIdConnectConfig() = fetchCommunityOpenIdConnect()
        .flatMap { openidConnect ->
            fetchAuthServiceConfiguration.fetchDiscoveryDocument(
                "https://${openidConnect.host
                    ?: throw IllegalArgumentException(missingKeyMessage("host"))}/.well-known/openid-configuration"
            ).map { openidConnect to it }
        }

    private fun missingKeyMessage(key: String) =
        "$key is null ensure that you have properly configured SSO in the console"
}
