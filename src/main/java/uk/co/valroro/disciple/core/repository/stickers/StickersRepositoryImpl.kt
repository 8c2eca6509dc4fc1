/*
 * Fetches sticker packs from the service on the io scheduler and converts the payload with
 * StickersConverter. A failure is emitted as an Either value, and the stream then completes.
 */
package uk.co.valroro.disciple.core.repository.stickers

import io.reactivex.Observable

import io.reactivex.schedulers.Schedulers

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack
import uk.co.valroro.disciple.core.service.stickers.StickersService

class StickersRepositoryImpl(private val stickersService: StickersService) : StickersRepository {

    override fun getStickerPacks(): Observable<Either<BasicError, List<StickerPack>>> {
        return stickersService.getStickerPacks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map<Either<BasicError, List<StickerPack>>> {
                    // If asRight() gives null, the NullPointerException from !! is turned into an
                    // error value by onErrorReturn below.
                    Either.Right(StickersConverter.convertStickersPackResponse(it.asRight()!!))
                }
                .onErrorReturn { it.toEitherBasicError() }
    }
}
