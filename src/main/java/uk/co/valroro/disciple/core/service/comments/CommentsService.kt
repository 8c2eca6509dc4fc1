/*
 * Declares the comment operations a client can call: posting, editing, deleting, fetching,
 * replying to, liking, reporting and badging comments. Most methods return an RxJava Single or
 * Completable, but getLikes and getBadges return their response objects directly. Comments and
 * replies are fetched in pages. The first page comes from getComments or getReplies, which take a
 * cursor, sort and limit. Further pages come from nextPage or repliesNextPage, which take a URL.
 */
package uk.co.valroro.disciple.core.service.comments

import io.reactivex.Completable
import io.reactivex.Single
import uk.co.valroro.disciple.core.service.comments.dto.CommentBadgesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsLikesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto

interface CommentsService {
    fun addComment(type: String, id: String, dto: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    /**
     * The parameter subId has a default value but dto after it does not, so a caller that leaves
     * out subId must pass dto by name.
     */
    fun addCommentGeneric(type: String, id: String, subId: String? = null, dto: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    fun nextPage(url: String): Single<CommentsResponseDto>

    fun getComment(commentId: String): Single<CommentResponseDto>

    fun deleteComment(commentId: String): Completable

    fun editComment(commentId: String, dto: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    fun getComments(type: String, id: String, sort: String, cursor: String, limit: Int): Single<CommentsResponseDto>

    fun getReplies(commentId: String, cursor: String, sort: String, limit: Int): Single<CommentRepliesResponseDto>

    fun replyToComment(type: String, id: String, commentId: String, dto: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    fun createLike(commentId: String): Completable

    fun deleteLike(commentId: String): Completable

    /**
     * Returns the likes response itself rather than a Single, and takes the user ids as a
     * primitive LongArray.
     */
    fun getLikes(commentId: String, userIds: LongArray): CommentsLikesResponseDto

    fun repliesNextPage(url: String): Single<CommentRepliesResponseDto>

    /**
     * Like getLikes, this returns its response directly, with the comment ids given as Long
     * values.
     */
    fun getBadges(commentIds: LongArray): CommentBadgesResponseDto

    fun reportComment(dto: ReportCommentRequestDto): Single<ReportCommentResponseDto>
}
