/*
 * Holds one post author's state. setAuthor first binds the embedded avatar widget, then sets
 * authorLiveData synchronously, so it has to run on the main thread. A tap on the widget's avatar
 * reaches the listener as onAvatarUpdated, while onAuthorChanged fires only when notifyListener is
 * called. With no listener both events are dropped.
 */
package author


import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel

import app.image.ImageLoader.AvatarPlaceholder

import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import androidx.lifecycle.MutableLiveData

class AuthorViewModel(
    private val listener: AuthorListener? = null
) {
    val authorLiveData = MutableLiveData<AuthorData>()
    /**
     * Empty string until setAuthor has run at least once.
     */
    val authorId get() = authorLiveData.value?.authorId ?: ""

    fun refreshAvatar() = avatarWidget.refresh()

    /**
     * The labelled this is needed because a plain this inside the anonymous object is the object
     * itself.
     */
    val avatarWidget = AvatarWidgetViewModel(object : AvatarWidgetListener {
        override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
            listener?.onAvatarUpdated(this@AuthorViewModel)
        }
    })

    fun notifyListener() {
        listener?.onAuthorChanged(this@AuthorViewModel)
    }

    fun setAuthor(
        authorId: String,
        name: String,
        placeHolderId: AvatarPlaceholder,
        avatar: ImageFromApi?,
        publishedIn: CharSequence?,
        verified: Boolean,
        groupName: String?,
        sponsored: Boolean,
        badgesEnabled: Boolean,
        badges: List<Badge>
    ) {
        // avatarName and encodedName go in as null, so the widget gets only the id, image,
        // verified flag and placeholder.
        avatarWidget.bind(
            userId = authorId,
            avatar = avatar,
            avatarName = null,
            encodedName = null,
            verified = verified,
            placeHolderId = placeHolderId
        )
        authorLiveData.setValue(
            AuthorData(
                authorId = authorId,
                name = name,
                placeHolderId = placeHolderId,
                avatar = avatar,
                verified = verified,
                publishedIn = publishedIn,
                groupName = groupName,
                sponsored = sponsored,
                badgesEnabled = badgesEnabled,
                badges = badges
            )
        )
    }
}
