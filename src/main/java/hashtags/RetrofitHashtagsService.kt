/*
 * Each method delegates one-to-one to HashtagsServiceRetrofit. It converts the resulting
 * Observable with toEitherResult into an Observable of Either, with BasicError on the error side.
 * No method adds caching, retries or mapping of its own, so the behaviour of each call comes
 * entirely from the Retrofit interface and toEitherResult.
 */
package hashtags

import app.either.toEitherResult
import io.reactivex.Observable
import okhttp3.ResponseBody
import uk.co.valroro.disciple.backend.service.hashtags.HashtagsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.hashtag.HashtagsService
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

/**
 * Implementation of the [HashtagsService] based on retrofit.
 */
class RetrofitHashtagsService(
    private val retrofit: HashtagsServiceRetrofit
) : HashtagsService {

    /**
     * query is passed to the Retrofit call unchanged; an empty string is not filtered out here.
     */
    override fun searchHashtags(query: String): Observable<Either<BasicError, HashtagSearchResponseDto>> =
        retrofit.searchHashtags(query).toEitherResult()

    override fun getFollowedHashtags(): Observable<Either<BasicError, HashTagFollowingResponseDto>> =
        retrofit.getFollowedHashtags().toEitherResult()

    /**
     * The follow request carries an empty JSON object as its body.
     */
    override fun followHashTag(hashtag: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.followHashTag(hashtag, emptyMap<String, Any>()).toEitherResult()

    /**
     * Unlike followHashTag, this call passes no body.
     */
    override fun unfollowHashTag(hashtag: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.unfollowHashTag(hashtag).toEitherResult()
}
