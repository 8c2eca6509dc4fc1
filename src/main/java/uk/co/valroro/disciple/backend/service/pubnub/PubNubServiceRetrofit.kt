/*
 * Declares a single Retrofit endpoint that fetches the PubNub publish key, with createService
 * building the client from a configured Retrofit instance and the call running when its Observable
 * is subscribed.
 */
package uk.co.valroro.disciple.backend.service.pubnub

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

interface PubNubServiceRetrofit {

    @GET("/api/v2/pubnub_publish_key")
    fun getPubNubPublishKey(): Observable<PubnubKeyResponseDto>

    companion object Factory {

        fun createService(retrofit: Retrofit): PubNubServiceRetrofit {
            return retrofit.create(PubNubServiceRetrofit::class.java)
        }
    }
}
