/*
 * Declares one Retrofit POST that sends a RegisterForPushDto as the body, and it returns the raw
 * Response so callers can check the status code themselves.
 */
package uk.co.valroro.disciple.backend.service.gcm

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

interface GcmServiceRetrofit {

    @POST("/api/v1/device_tokens")
    fun registerForPush(@Body params: RegisterForPushDto): Observable<Response<ResponseBody>>


    companion object {
        fun create(retrofit: Retrofit): GcmServiceRetrofit = retrofit.create(GcmServiceRetrofit::class.java)
    }
}
