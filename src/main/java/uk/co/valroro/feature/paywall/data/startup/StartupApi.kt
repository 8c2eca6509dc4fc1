/*
 * Retrofit contract fetching the startup payload as one StartupDto.
 */
package uk.co.valroro.feature.paywall.data.startup

import io.reactivex.Single
import retrofit2.http.GET
import app.startup.StartupDto

interface StartupApi {

    @GET("/api/v1/startup")
    fun getStartup(): Single<StartupDto>
}
