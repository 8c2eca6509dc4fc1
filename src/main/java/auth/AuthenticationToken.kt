/*
 * Holds a session's credentials and turns them into request headers.
 */
package auth

import okhttp3.Request

data class AuthenticationToken(
    val secretId: String,

    val expires: String?,

    val secret: String?,

    val refreshToken: String?
) {

    /**
     * Appends every header from getAuthHeaders plus a fixed revision header. addHeader keeps any
     * existing headers of the same name.
     */
    fun addAuthHeaders(request: Request): Request {
        val requestBuilder = request.newBuilder()

        getAuthHeaders().forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        return requestBuilder.addHeader(
            "X-Android-Revision-Number",
            "2"
        ).build()
    }

    /**
     * secret is added only when non-null; expires and refreshToken never become headers.
     */
    fun getAuthHeaders(): Map<String, String> {
        val headers = hashMapOf<String, String>()

        headers["X-Secret-Id"] = secretId

        secret?.let {
            headers["X-Secret"] = it
        }

        return headers
    }

    companion object
}
