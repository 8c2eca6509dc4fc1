/*
 * Declares how sticker packs are fetched: an Observable emitting either a BasicError or the
 * StickerPackResponseDto.
 */
package uk.co.valroro.disciple.core.service.stickers

import io.reactivex.Observable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

interface StickersService {
    fun getStickerPacks() : Observable<Either<BasicError, StickerPackResponseDto>>
}
