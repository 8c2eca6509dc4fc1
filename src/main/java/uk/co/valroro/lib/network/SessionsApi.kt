/*
 * Declares the Retrofit endpoint that refreshes a session and emits the server's SessionResponse
 * once.
 */
package uk.co.valroro.lib.network

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import session.network.SessionResponse

interface SessionsApi {
    /**
     * The secret id fills the path, the secret and the refresh token are query parameters, and the
     * device identifier is sent as the body.
     */
    @POST("/api/v1/sessions/{secret_id}/refresh")
    fun refreshSession(
        @Path("secret_id") sessionSecretId: String,
        @Query("secret") sessionSecret: String?,
        @Query("refresh_token") refreshToken: String?,
        @Body deviceIdentifier: Any
    ): Single<SessionResponse>
}
