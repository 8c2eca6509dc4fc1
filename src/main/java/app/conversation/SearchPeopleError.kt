/*
 * The onErrorReturn handler for searchPeopleByName: any Throwable becomes Either.Left of a
 * BasicError with code -1, its localized message or empty text, and the cause.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

internal class SearchPeopleError : (Throwable) -> Either<BasicError, SearchResponseDto> {
    companion object {
        val instance = SearchPeopleError()
    }

    override fun invoke(e: Throwable): Either<BasicError, SearchResponseDto> = Either.Left(
        BasicError(-1, e.localizedMessage ?: "", e)
    )
}
