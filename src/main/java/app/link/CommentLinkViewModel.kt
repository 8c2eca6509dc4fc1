package app.link

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The link preview of a comment.
 */
class CommentLinkViewModel {

    private val link = MutableLiveData<CommentLinkData>()

    fun linkData(): LiveData<CommentLinkData> = link

    fun bind(data: CommentLinkData) {
        link.value = data
    }

    /**
     * Called when the card is tapped; whoever shows the comment sets what the tap opens.
     */
    var clickListener: ((CommentLinkViewModel) -> Unit)? = null

    fun onClick() {
        clickListener?.invoke(this)
    }
}
