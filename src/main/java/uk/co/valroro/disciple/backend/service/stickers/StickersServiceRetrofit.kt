/*
 * Declares the Retrofit endpoint that fetches sticker packs as an RxJava Observable; instances
 * come from the companion factory, given a configured Retrofit.
 */
package uk.co.valroro.disciple.backend.service.stickers

import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto
import io.reactivex.Observable

@JvmSuppressWildcards
interface StickersServiceRetrofit {

    companion object Factory {
        fun createService(retrofit: Retrofit): StickersServiceRetrofit =
            retrofit.create(StickersServiceRetrofit::class.java)
    }

    @GET("/api/v1/sticker_packs")
    fun getStickerPacks(): Observable<StickerPackResponseDto>

}
