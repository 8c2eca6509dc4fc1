package uk.co.valroro.disciple.core.service.music

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

/**
 * Each call returns an Observable wrapping Either, so API failures arrive as a BasicError value rather
 * than as a thrown error.
 */
interface MusicService {

    fun getMusicAlbum(albumId: Long?): Observable<Either<BasicError, MusicAlbumResponseDto>>

    fun getMusicTracks(categoryId: String): Observable<Either<BasicError, MusicTracksDto>>

    /**
     * Takes an artist id and returns archive items, not album DTOs.
     */
    fun getAlbumes(artistId: String): Observable<Either<BasicError, MusicArchiveItemsDto>>

}
