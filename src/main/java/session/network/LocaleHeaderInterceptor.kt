/*
 * Adds an Accept-Language header holding the language of the first configured locale to each
 * request, for example "en" for English (United Kingdom).
 */
package session.network

import android.app.Application
import okhttp3.Interceptor
import okhttp3.Response

class LocaleHeaderInterceptor(private val application: Application) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val locales = application.resources.configuration.locales
        val request =
                if (locales.isEmpty) {
                    // No locale available, send the request unchanged
                    chain.request()
                } else {
                    // addHeader appends, so a header already on the request is kept alongside this
                    // one; the region is not sent.
                    chain
                            .request()
                            .newBuilder()
                            .addHeader("Accept-Language", locales[0].language)
                            .build()
                }

        return chain.proceed(request)
    }
}
