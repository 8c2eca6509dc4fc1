/*
 * bind publishes the data through link, which linkData exposes as read-only LiveData. Setting
 * value this way must happen on the main thread.
 */
package link

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The link preview of a post; a click hands the view model to the listener, which reads the URL.
 */
class LinkViewModel(private val listener: LinkListener? = null) {

    val link = MutableLiveData<LinkData>()

    fun linkData(): LiveData<LinkData> = link

    fun bind(data: LinkData) {
        link.value = data
    }

    fun onClick() {
        // When there is no listener, a click has no effect.
        listener?.onLinkClicked(this)
    }
}
