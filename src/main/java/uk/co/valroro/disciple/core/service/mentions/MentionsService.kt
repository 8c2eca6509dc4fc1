package uk.co.valroro.disciple.core.service.mentions

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto
import io.reactivex.Observable

interface MentionsService {
    /**
     * Each call yields an Either holding a BasicError or the response DTO, wrapped in Observable.
     */
    fun searchHashtags(text: String): Observable<Either<BasicError, SearchHashtagsResponseDto>>
    /**
     * The filter string is passed alongside the query and is not checked here.
     */
    fun searchUsers(query: String, filter: String): Observable<Either<BasicError, SearchUsersResponseDto>>
}
