/*
 * Holds one avatar's display state in a LiveData that views observe. bind replaces the state
 * whole, refresh sends the same value out again, and click hands the view model to the listener.
 */
package avatar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.image.ImageLoader.AvatarPlaceholder
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/**
 * State of one AvatarWidget. avatarName and encodedName are the badge's name and image URL.
 */
class AvatarWidgetViewModel(private val listener: AvatarWidgetListener? = null) {

    private val avatarData = MutableLiveData<AvatarData>()
    val avatarLiveData: LiveData<AvatarData> = avatarData

    /**
     * Null until the first bind; until then refresh does nothing as well.
     */
    val userId: String?
        get() = avatarData.value?.id

    fun bind(
        userId: String,
        avatar: ImageFromApi?,
        avatarName: String?,
        encodedName: String?,
        verified: Boolean,
        placeHolderId: AvatarPlaceholder
    ) {
        // This uses LiveData.setValue, so bind and refresh must run on the main thread.
        avatarData.value = AvatarData(userId, avatar, placeHolderId, avatarName, encodedName, verified)
    }

    fun refresh() {
        avatarData.value?.let { avatarData.value = it }
    }

    fun click() {
        listener?.onAvatarClick(this)
    }
}
