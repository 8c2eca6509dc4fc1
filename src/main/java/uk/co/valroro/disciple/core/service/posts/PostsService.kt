package uk.co.valroro.disciple.core.service.posts

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto
import io.reactivex.Completable as b_2
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2
import io.reactivex.Single as u_2

/**
 * Feed calls return a bare o_2 with no Either, unlike the post-detail and mutation calls.
 */
interface PostsService {

    fun getScheduledPosts(): o_2<PostsResponseDto>

    fun getOneFeed(): o_2<PostsResponseDto>

    /**
     * filter and cursor must always be supplied.
     */
    fun getWallPosts(wallId: String, filter: String, cursor: String): Observable<PostsResponseDto>

    fun getRecentPostsByAuthor(authorId: String, limit: Int?): o_2<PostsResponseDto>

    fun getPostsWithHashtag(hashtag: String): o_2<PostsResponseDto>

    /**
     * Follows a full pagination URL from a previous response rather than building one from a
     * cursor.
     */
    fun nextPage(url: String): o_2<PostsResponseDto>

    /**
     * Like and unlike return b_2, which carries no response body.
     */
    fun createLike(postId: String): b_2

    fun deleteLike(postId: String): b_2

    fun sendPost(request: CreatePostRequestDto): o_2<Either<BasicError, PostResponseDto>>

    fun editPost(postId: String, request: CreatePostRequestDto): o_2<Either<BasicError, CreatePostResponseDto>>

    fun getPost(postId: String): o_2<Either<BasicError, PostResponseDto>>

    /**
     * The Either payload is a t_2 wrapper around e0_2.
     */
    fun deletePost(postId: String): o_2<Either<BasicError, t_2<e0_2>>>

    fun reportPost(request: ReportRequestDto): o_2<Either<BasicError, ReportResponseDto>>

    fun voteOnPoll(optionId: String): o_2<Either<BasicError, PollVoteResponseDto>>

    /**
     * Batch lookups take id arrays and return u_2, unlike the o_2 calls above.
     */
    fun getLikes(postType: String, users: LongArray): u_2<LikesResponseDto>

    fun getBadges(posts: LongArray): u_2<PostBadgesResponseDto>

    fun getPollVotes(posts: LongArray): u_2<VotesResponseDto>

    fun getShareLink(postId: String): u_2<PostShareLinkResponseDto>

    fun getPostNotificationBlock(postId: String): o_2<Either<BasicError, NotificationBlockResponseDto>>

    fun createPostNotificationBlock(postId: String): o_2<Either<BasicError, e0_2>>

    fun deletePostNotificationBlock(postId: String): o_2<Either<BasicError, e0_2>>
}
