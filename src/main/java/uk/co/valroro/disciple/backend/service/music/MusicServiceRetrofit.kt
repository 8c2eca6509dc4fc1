/*
 * Declares read-only music endpoints for Retrofit: one lists albums filtered by album_type, one
 * fetches an album by id, and one fetches that album's tracks, with createService building the
 * client from a configured Retrofit instance.
 */
package uk.co.valroro.disciple.backend.service.music

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

interface MusicServiceRetrofit {
    @GET("/api/v1/music_albums/{id}")
    fun getMusicAlbum(@Path("id") id: Long?) : Observable<MusicAlbumResponseDto>

    @GET("/api/v1/music_albums")
    fun getMusicAlbums(@Query("album_type") album_type: String) : Observable<MusicArchiveItemsDto>

    @GET("/api/v1/music_albums/{music_album_id}/tracks")
    fun getMusicTracks(@Path("music_album_id") id: String) : Observable<MusicTracksDto>

    companion object Factory {
        fun createService(retrofit: Retrofit): MusicServiceRetrofit = retrofit.create(MusicServiceRetrofit::class.java)
    }
}
