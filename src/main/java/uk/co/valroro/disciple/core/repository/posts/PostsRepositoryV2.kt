/*
 * Declares the operations a wall-posts repository offers: fetching and updating single posts,
 * paged and filtered lists, likes, share links, reports, notification blocks, deletion and poll
 * votes.
 */
package uk.co.valroro.disciple.core.repository.posts

import app.billing.Paywall
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto

interface PostsRepositoryV2 {
    fun updateSingle(dto: PostDto, paywall: Paywall) : Single<WallPost>
    /**
     * Single-result calls carry failures as a BasicError in the Either's error side.
     */
    fun getSinglePost(postId: Long): Observable<Either<BasicError, WallPost>>
    /**
     * The list loaders return a Disposable for cancelling the request rather than data; listData
     * and listError are the list streams the interface offers.
     */
    fun getPostsWithHashtag(hashtag: String): Disposable
    /**
     * hasNextPage and nextPage are the paging calls that sit beside the EndlessList stream.
     */
    fun hasNextPage(): Boolean
    fun nextPage()
    fun listData(): Observable<EndlessList<WallPost>>
    fun listError(): Observable<BasicError>
    fun getOneFeed(): Disposable
    /**
     * offset defaults to 0, so callers may omit it.
     */
    fun getWallPosts(wall: String, fetchNew: String, pageToken: String, offset: Int = 0): Disposable
    fun createLike(postId: String): Observable<Either<BasicError, WallPost>>
    fun deleteLike(postId: String): Observable<Either<BasicError, WallPost>>
    fun getRecentPostsByAuthor(authorId: String, limit: Int?): Disposable
    fun getShareLink(postId: String): Single<ShareLink>
    fun getScheduledPosts(): Disposable
    fun reportPost(request: ReportPostRequest): Observable<Either<BasicError, Report>>
    fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, Boolean>>
    fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, String>>
    fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>>
    fun deletePost(postId: String, wallId: String): Observable<Either<BasicError, String>>
    fun voteOnPoll(pollOptionId: Long): Observable<Either<BasicError, PollVoteResponseDto>>
}
