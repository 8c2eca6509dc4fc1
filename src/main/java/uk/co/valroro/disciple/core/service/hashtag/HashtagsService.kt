package uk.co.valroro.disciple.core.service.hashtag



import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2

/**
 * Each call reports failure as the left side of Either rather than through the stream, so callers
 * must check both sides.
 */
interface HashtagsService {
    fun searchHashtags(query: String): o_2<Either<BasicError, HashtagSearchResponseDto>>
    fun getFollowedHashtags(): o_2<Either<BasicError, HashTagFollowingResponseDto>>
    /**
     * Follow and unfollow take the hashtag text and return no payload beyond success or
     * BasicError.
     */
    fun followHashTag(hashtag: String): o_2<Either<BasicError, e0_2>>
    fun unfollowHashTag(hashtag: String): o_2<Either<BasicError, e0_2>>
}
