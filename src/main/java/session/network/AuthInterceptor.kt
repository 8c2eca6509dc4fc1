/*
 * Sends each request after addAuthHeaders applies the stored token and, on HTTP 403, refreshes the
 * token once and retries. With no stored token the call passes through untouched. Otherwise
 * interceptWithRefresh gets a new token through refreshToken, saves it to TokenStorage and resends
 * the request. A 403 on the retry, or from the refresh itself, calls clearSession.
 */
package session.network

import auth.AuthenticationToken
import auth.SessionObserver
import auth.TokenStorage
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.HttpException
import timber.log.Timber

class AuthInterceptor(
        private val loginDataVault: TokenStorage,
        private val refreshToken: RefreshTokenRepository,
        private val sessionObserver: SessionObserver
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val currentToken = loginDataVault.load()

        val originalRequest = chain.request()

        if (currentToken == null) {
            Timber.d("Session:AuthInterceptor No token making call as it is url=${originalRequest.url}")

            return chain.proceed(chain.request())
        }

        Timber.d("Session:AuthInterceptor Found token making call with it for url=${originalRequest.url}")

        return interceptWithRefresh(chain, currentToken)
    }

    fun interceptWithRefresh(chain: Interceptor.Chain, token: AuthenticationToken): Response {
        val originalRequest = chain.request()

        val firstResponse = proceedWithToken(chain, token)

        // Only 403 starts a refresh; every other status, success or error, goes back to the caller
        // unchanged.
        if (firstResponse.code != HttpURLConnection.HTTP_FORBIDDEN) {
            return firstResponse
        }

        Timber.d("Session:AuthInterceptor First request failed with 403 url=${originalRequest.url}")

        // Blocks this call's thread until the refresh ends; an exception thrown here propagates
        // out of intercept.
        val freshToken = refreshToken(token)

        firstResponse.close()

        // Saving before the retry means later calls load the fresh token from storage.
        loginDataVault.save(freshToken)

        Timber.d("Session:AuthInterceptor Received fresh token url=${originalRequest.url}")

        val secondResponseWithFreshToken = proceedWithToken(chain, freshToken)

        // The 403 is still returned to the caller after the session is cleared.
        if (secondResponseWithFreshToken.code == HttpURLConnection.HTTP_FORBIDDEN) {
            // Needs to clear the session
            Timber.d("Session:AuthInterceptor Second request with fresh token failed for url=${originalRequest.url}")

            clearSession()
        }

        return secondResponseWithFreshToken
    }

    fun refreshToken(token: AuthenticationToken): AuthenticationToken {
        // Only one refresh at a time across all interceptor instances
        return synchronized(AuthInterceptor) {
            try {
                refreshToken.refreshToken(token).blockingGet()
            } catch (e: HttpException) {
                // Only a 403 from the refresh clears the session; every HttpException is rethrown
                // either way, and other exceptions are not caught here.
                if (e.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Needs to clear the session
                    clearSession()
                }

                throw e
            }
        }
    }

    fun proceedWithToken(chain: Interceptor.Chain, tokenToProceedWith: AuthenticationToken): Response {
        val newRequest = tokenToProceedWith.addAuthHeaders(chain.request())

        return chain.proceed(newRequest)
    }

    fun clearSession() {
        sessionObserver.postLoggedOut()
        loginDataVault.clear()
    }

    companion object
}
