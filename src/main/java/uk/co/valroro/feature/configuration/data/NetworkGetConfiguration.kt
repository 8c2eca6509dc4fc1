/*
 * Fetches the configuration DTO over HTTP by creating a Retrofit proxy for the nested endpoint
 * interface on each call and running the request on the IO scheduler.
 */
package uk.co.valroro.feature.configuration.data

import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.GET
import io.reactivex.Single

class NetworkGetConfiguration(
    private val retrofit: Retrofit
) : GetConfiguration {
    override fun invoke(): Single<ConfigDto> {
        return retrofit.create(Api::class.java)
            .configuration()
            .subscribeOn(Schedulers.io())
    }

    interface Api {
        @GET("/api/v1/configuration")
        fun configuration(): Single<ConfigDto>
    }
}
