/*
 * The map step for searchPeopleByName: each SearchResponseDto is passed on untouched inside
 * Either.Right, and the stateless shared instance serves every call.
 */
package app.conversation

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

internal class SearchPeopleSuccess : (SearchResponseDto) -> Either<BasicError, SearchResponseDto> {
    companion object {
        val instance = SearchPeopleSuccess()
    }

    override fun invoke(dto: SearchResponseDto): Either<BasicError, SearchResponseDto> = Either.Right(dto)
}
