/*
 * Adapts the retrofit sticker call to the service contract by wrapping every response in
 * Either.Right. A failure becomes one final Left value built by toEitherBasicError, after which
 * the stream completes. As a result, subscribers receive errors as ordinary items instead of
 * through onError.
 */
package app.stickers

import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.stickers.StickersServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.stickers.StickersService
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

/**
 * Implementation of the [StickersService] based on retrofit.
 */
class RetrofitStickersService(
    private val retrofit: StickersServiceRetrofit
) : StickersService {

    override fun getStickerPacks(): Observable<Either<BasicError, StickerPackResponseDto>> {
        return retrofit.getStickerPacks()
            .map(right)
            .onErrorReturn(throwableToBasicError)
    }

    /**
     * Declared below getStickerPacks, but property initializers run during construction, so the
     * lambda is set before the method can be called.
     */
    private val right: (StickerPackResponseDto) -> Either<BasicError, StickerPackResponseDto> = {
        Either.Right(it)
    }

    private val throwableToBasicError: (Throwable) -> Either<BasicError, StickerPackResponseDto> = {
        it.toEitherBasicError()
    }

}
