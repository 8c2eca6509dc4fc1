/*
 * Two posting calls, which HostFragment implements by forwarding to CommentsViewModel2.
 */
package app.injection2

interface CommentActions {
    fun postComment(text:String?,commentId:String,sequence: CharSequence?,mentions:List<Long>)
    fun uploadComment(text:String?,parentCommentId:Long,postId:Long,author:String)
}
