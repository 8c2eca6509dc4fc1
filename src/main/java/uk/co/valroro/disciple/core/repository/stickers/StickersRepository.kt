/*
 * Declares where sticker packs come from: an Observable of either an error or the list of packs.
 */
package uk.co.valroro.disciple.core.repository.stickers


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack
import io.reactivex.Observable

interface StickersRepository {
    fun getStickerPacks(): Observable<Either<BasicError, List<StickerPack>>>
}
