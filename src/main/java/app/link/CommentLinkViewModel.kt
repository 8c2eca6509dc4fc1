/*
 * Holds the link preview a comment row shows as LiveData set through bind, and passes clicks on to
 * the optional callbacks.
 */
package app.link

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import link.CommentItemCallbacks

/**
 * The link preview of a comment; a click goes to the callbacks.
 */
class CommentLinkViewModel(private val callbacks: CommentItemCallbacks? = null) {

    private val link = MutableLiveData<CommentLinkData>()

    fun linkData(): LiveData<CommentLinkData> = link

    fun bind(data: CommentLinkData) {
        link.value = data
    }

    /**
     * A click hands this view model itself to onLinkWidgetAttached; with no callbacks given, a
     * click does nothing.
     */
    fun onClick() {
        callbacks?.onLinkWidgetAttached(this)
    }
}
