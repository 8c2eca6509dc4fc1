package session.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

open class BaseClientFactory {

    /**
     * Can be replaced to supply a different base builder; the timeouts below are still applied to
     * it.
     */
    var clientBuilderFactory = { OkHttpClient.Builder() }

    fun createClientBuilder() = clientBuilderFactory()
            .e(30, TimeUnit.SECONDS)
            .g(30, TimeUnit.SECONDS)
            .S(30, TimeUnit.SECONDS)
            .n0(30, TimeUnit.SECONDS)


}
