/*
 * Declares the reactive contract for searching hashtags, listing followed hashtags, and following
 * or unfollowing one; each result is an Either holding a BasicError on failure or the response on
 * success.
 */
package uk.co.valroro.disciple.core.service.hashtag



import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto
import okhttp3.ResponseBody
import io.reactivex.Observable

interface HashtagsService {
    fun searchHashtags(query: String): Observable<Either<BasicError, HashtagSearchResponseDto>>
    fun getFollowedHashtags(): Observable<Either<BasicError, HashTagFollowingResponseDto>>
    fun followHashTag(hashtag: String): Observable<Either<BasicError, ResponseBody>>
    fun unfollowHashTag(hashtag: String): Observable<Either<BasicError, ResponseBody>>
}
