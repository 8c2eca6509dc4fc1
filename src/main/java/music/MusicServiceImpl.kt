/*
 * Wraps each Retrofit music call so results arrive as Either values instead of stream errors.
 * Successes become Right, and any thrown error becomes a Left BasicError with code -1. Subscribers
 * therefore receive a failure as a normal item, followed by completion.
 */
package music

import uk.co.valroro.disciple.backend.service.music.MusicServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.music.MusicService
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto
import io.reactivex.Observable

class MusicServiceImpl(val retrofit: MusicServiceRetrofit) : MusicService {

  override fun getAlbumes(albumType: String): Observable<Either<BasicError, MusicArchiveItemsDto>> {
    return retrofit.getMusicAlbums(albumType)
      .map { Either.Right(it) as Either<BasicError, MusicArchiveItemsDto> }
      .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
  }

  override fun getMusicAlbum(l: Long?): Observable<Either<BasicError, MusicAlbumResponseDto>> {
    return retrofit.getMusicAlbum(l)
      .map { Either.Right(it) as Either<BasicError, MusicAlbumResponseDto> }
      .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
  }

  override fun getMusicTracks(musicAlbumId: String): Observable<Either<BasicError, MusicTracksDto>> {
    return retrofit.getMusicTracks(musicAlbumId)
      .map { Either.Right(it) as Either<BasicError, MusicTracksDto> }
      .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
  }

}
