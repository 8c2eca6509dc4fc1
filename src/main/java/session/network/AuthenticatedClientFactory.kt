package session.network

import okhttp3.OkHttpClient

class AuthenticatedClientFactory(
        private val authInterceptor: AuthInterceptor,
        private val localHeaderInterceptor: LocaleHeaderInterceptor
) : BaseClientFactory() {

    fun buildClient(): OkHttpClient {
        // The auth interceptor and the locale interceptor passed in are both attached to
        // this client.
        return createClientBuilder()
                .addInterceptor(authInterceptor)
                .addInterceptor(localHeaderInterceptor)
                .build()
    }
}
