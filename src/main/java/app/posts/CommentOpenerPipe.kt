/*
 * Forwards a request to open a post's comments to the supplied callback and exposes the given
 * message LiveData.
 */
package app.posts

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe

class CommentOpenerPipe(
    private val onOpenComment: (postId: Long, needToShowKeyboard: Boolean) -> Unit,
    private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    override fun getMessage() = message

    fun openComment(postId: String, needToShowKeyboard: Boolean) {
        // toLong throws NumberFormatException when postId is not a decimal Long.
        onOpenComment(postId.toLong(), needToShowKeyboard)
    }
}
