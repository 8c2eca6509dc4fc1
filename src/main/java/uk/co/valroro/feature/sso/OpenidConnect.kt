/*
 * Exchanges an AppAuth token response for an app session. It loads the configuration, reads the
 * OpenID Connect callback URI, and posts the access token to that URI through a Retrofit-created
 * Api, subscribing on the IO scheduler.
 */
package uk.co.valroro.feature.sso

import com.google.gson.annotations.SerializedName
import io.reactivex.schedulers.Schedulers
import net.openid.appauth.TokenResponse
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import session.network.SessionResponse
import uk.co.valroro.feature.configuration.data.GetConfiguration
import io.reactivex.Single

class OpenidConnect(
    private val getConfiguration: GetConfiguration,
    private val retrofit: Retrofit
) {
    operator fun invoke(tokenResponse: TokenResponse): Single<SessionResponse> {
        // Exceptions thrown inside flatMap reach subscribers as onError, so a missing callback URI
        // or access token fails the Single before any request.
        return getConfiguration().flatMap { config ->
            val callBackUri = config.openidConnect?.callbackUri
                ?: throw IllegalArgumentException("missing callBackUri in ${config.openidConnect}")
            val accessToken = tokenResponse.accessToken
                ?: throw IllegalArgumentException("accessToken should not be null")
            val requestCredentials = TokenRequest(accessToken)
            retrofit.create(Api::class.java)
                .openidConnect(callBackUri, requestCredentials)
        }.subscribeOn(Schedulers.io())
    }

    interface Api {

        @POST
        fun openidConnect(
            @Url callbackUri: String,
            @Body openidConnect: TokenRequest
        ): Single<SessionResponse>
    }

    /**
     * Under Gson the sole field is written as access_token.
     */
    class TokenRequest(
        @SerializedName("access_token")
        private val accessToken: String
    )
}
