package session.network

import okhttp3.OkHttpClient

class AuthenticatedClientFactory(
        private val authInterceptor: AuthInterceptor,
        private val localHeaderInterceptor: LocaleHeaderInterceptor
) : BaseClientFactory() {

    fun buildClient(): OkHttpClient {
        // Only the auth interceptor is added; the locale interceptor passed in is not attached to
        // this client.
        return createClientBuilder()
                .addInterceptor(authInterceptor)
                .build()
    }
}
