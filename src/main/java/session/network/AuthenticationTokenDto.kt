/*
 * Gson form of AuthenticationToken, with JSON key names fixed by @SerializedName, plus a Mapper
 * from token to DTO and a conversion back.
 */
package session.network

import auth.AuthenticationToken
import com.google.gson.annotations.SerializedName

data class AuthenticationTokenDto(
        @SerializedName("secret_id") private val secretId: String? = null,
        @SerializedName("refresh_token") private val refreshToken: String? = null,
        @SerializedName("expires") private val expires: String? = null,
        @SerializedName("secret") private val secret: String? = null
) {
    class Mapper {
        fun fromToken(token: AuthenticationToken): AuthenticationTokenDto {
            return AuthenticationTokenDto(
                    secretId = token.secretId,
                    refreshToken = token.refreshToken,
                    expires = token.expires,
                    secret = token.secret
            )
        }
    }

    /**
     * Only secretId is required: a null one throws IllegalArgumentException with the given
     * message, while the other fields pass through, null included.
     */
    fun toAuthenticationToken() = AuthenticationToken(
            secretId = requireNotNull(secretId) { "Should not be null according to API spec" },
            refreshToken = refreshToken,
            expires = expires,
            secret = secret
    )
}
