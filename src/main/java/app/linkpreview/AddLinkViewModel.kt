/*
 * Keeps the link as a plain field and the preview as LiveData, and setPreview with null clears
 * both.
 */
package app.linkpreview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The link the comment composer is adding and its preview card; the card's close button drops both.
 */
class AddLinkViewModel {

    private val preview = MutableLiveData<AddLinkData?>()

    private var addedLink: String? = null

    /**
     * The link sent with the comment, null when there is none.
     */
    val link: String? get() = addedLink

    fun setLink(url: String?) {
        addedLink = url
    }

    /** Dropping the card (a null [data]) drops its link too. */
    fun setPreview(data: AddLinkData?) {
        preview.value = data
        if (data == null) addedLink = null
    }

    /**
     * Returns the mutable LiveData itself, so a caller that sets the preview through it bypasses
     * setPreview and leaves the link as it is.
     */
    fun getPreviewLiveData(): MutableLiveData<AddLinkData?> = preview

    fun linkData(): LiveData<AddLinkData?> = preview

    fun onClick() {
        setPreview(null)
        setLink(null)
    }
}
