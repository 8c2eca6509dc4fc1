/*
 * Defines the comments data source for posts and articles. Load methods return only a Disposable
 * for cancelling the work, so loaded data, busy flags and failures reach callers through the three
 * observable streams. Write methods return their own Rx results, and the update methods take
 * changes that are already known without returning anything.
 */
package uk.co.valroro.disciple.core.repository.comments

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsV2Response
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentRequest
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentResponseV2
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener

interface CommentsRepositoryV2 {

    fun commentsScreenElements(): Observable<CommentsElementsResponse>

    fun loadingState(): Observable<Boolean>

    fun onError(): Observable<Throwable>

    fun loadPostWithCommentsForSpecificComment(postId: String, commentId: String): Disposable

    fun loadPostWithComments(postId: String, fetchReplies: Boolean = false): Disposable

    fun loadArticleComments(articleId: String): Disposable

    fun loadCommentReplies(commentId: String): Disposable

    fun loadCommentRepliesNextPage(commentId: String, nextPage: String): Disposable

    fun loadCommentRepliesPrevPage(commentId: String, prevPage: String): Disposable

    /**
     * Takes no post id or cursor, so it depends on state kept from an earlier load call, unlike
     * reply paging, which passes its cursor explicitly.
     */
    fun loadCommentsNextPage(): Disposable

    fun loadCommentsPreviousPage(): Disposable

    fun updatePostLike(postId: String, liked: Boolean)

    /**
     * With the defaults, no media files are sent and no upload progress is reported.
     */
    fun addComment(
        postId: String,
        articleId: String,
        replyTo: String? = null,
        createCommentRequest: CreateCommentRequest,
        mediaList: List<UploadMediaFile> = listOf(),
        listener: UploadProgressListener? = null
    ): Single<CommentV2>

    fun editComment(
        commentId: String,
        editCommentRequest: CreateCommentRequest,
        isPublished: Boolean
    ): Single<CreateCommentResponseV2>

    fun deleteComment(commentId: String): Completable

    fun onAssetUploaded(item: CommentV2): Single<CommentV2>

    /**
     * Maybe lets the call complete without emitting a Comment.
     */
    fun setLike(commentId: String, like: Boolean): Maybe<Comment>

    fun reportComment(request: ReportCommentRequest): Single<Report>

    /**
     * Returns nothing, so the change is applied with no result for the caller to wait on.
     */
    fun updateCommentAdded(comment: CommentV2)

    fun updateCommentEdited(comment: CommentV2)

    fun updateCommentRemoved(commentId: String)

    fun getReplies(id: String): Single<CommentsV2Response>
}
