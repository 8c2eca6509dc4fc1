package uk.co.valroro.feature.sso

import android.net.Uri
import io.reactivex.Single
import pg.q_2
import app.config.invalidateMemoized
import uk.co.valroro.feature.configuration.data.GetConfiguration

class SsoAuthRequestFactory(
    private val getConfiguration: GetConfiguration,
    private val checkRedirectUri: RedirectUriValidator,
    private val fetchAuthServiceConfiguration: DiscoveryFetcher
) {

    fun create() =
        fetchOpenIdConnectConfig().u { (oidc, authServiceConfig) ->
            val clientId = oidc.clientId ?: throw IllegalArgumentException(missingKeyMessage("client_id"))
            // Missing scopes become an empty list rather than failing, unlike client_id and
            // redirect URI.
            val scopes = oidc.scopes?.toList().orEmpty()
            val redirectUri =
                oidc.redirectUri ?: throw IllegalArgumentException(missingKeyMessage("mobile_redirect_uri"))

            // Checked before building the request, so an unhandled redirect URI fails here rather
            // than after the browser round trip.
            checkRedirectUri.ensureRedirectHandled(redirectUri)

            pg.g_2.b_2(
                authServiceConfig,
                clientId,
                "code",
                Uri.parse(redirectUri)
            ).h(scopes).a()
        }

    fun createTokenRequest(authResponse: pg.h_2) =
        fetchOpenIdConnectConfig().u { (oidc, authServiceConfig) ->
            val clientSecret = oidc.clientSecret
            // The token request reuses values from the authorization response, and client_secret
            // is sent only when configured.
            q_2.b_2(
                authServiceConfig,
                authResponse.a.b
            )
                .j(authResponse.a.h)
                .l(authResponse.a.i)
                .f(authResponse.a.l)
                .h("authorization_code")
                .i(authResponse.a.k)
                .d(authResponse.d)
                .c(clientSecret?.let { mapOf("client_secret" to it) }.orEmpty())
                .a()
        }

    private fun fetchCommunityOpenIdConnect() =
        getConfiguration().n {
            // A present openid_connect block is used as is; only a missing one triggers the
            // refetch below.
            it.openidConnect?.let { openidConnect ->
                Single.t(openidConnect)
            } ?: run {
                // No OpenID Connect settings in the current configuration: drop it and fetch it again
                getConfiguration.invalidateMemoized()
                // Calls getConfiguration again after invalidation, so the retry reads fresh
                // settings; a second miss fails instead of retrying.
                getConfiguration().n {
                    Single.t(
                        it.openidConnect
                            ?: throw IllegalArgumentException(missingKeyMessage("openid_connect"))
                    )
                }
            }
        }

    private fun fetchOpenIdConnectConfig() = fetchCommunityOpenIdConnect()
        .n { openidConnect ->
            fetchAuthServiceConfiguration.fetchDiscoveryDocument(
                "https://${openidConnect.host
                    ?: throw IllegalArgumentException(missingKeyMessage("host"))}/.well-known/openid-configuration"
            ).u { openidConnect to it }
        }

    private fun missingKeyMessage(key: String) =
        "$key is null ensure that you have properly configured SSO in the console"
}
