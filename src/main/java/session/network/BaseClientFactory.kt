/*
 * Hands out OkHttp builders with call, connect, read and write timeouts all set to 30 seconds.
 */
package session.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

open class BaseClientFactory {

    /**
     * Invoked anew on every createClientBuilder call.
     */
    var clientBuilderFactory = { OkHttpClient.Builder() }

    fun createClientBuilder() = clientBuilderFactory()
            .callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)


}
