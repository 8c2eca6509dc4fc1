/*
 * Holds one account's observable state for AccountHeaderView and forwards its user actions to an
 * optional listener. accountData and imageData are the LiveData the header observes. Each action
 * method passes this model to one listener callback and does nothing when the listener is null.
 */
package app.profile

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.friendaccount.ReportUserRequest
import media.ImageFile

/**
 * id is the entity id required by WithEntityId.
 */
class AccountViewModel(override val id: String, private val presenter: AuthorWidgetListener?) : WithEntityId {

    /**
     * Starts empty, so observers get nothing until a value is set from outside this class.
     */
    val accountData: MutableLiveData<AccountData> = MutableLiveData()
    val imageData: MutableLiveData<ImageFile> = MutableLiveData()

    fun onPrimaryAction() {
        presenter?.let { it.onUnfollowClicked(this) }
    }

    fun reportUser(request: ReportUserRequest) {
        presenter?.let { it.onReportUser(request) }
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun setImage(documentFile: ImageFile) {
        imageData.setValue(documentFile)
    }

    fun onSecondaryAction() {
        presenter?.let { it.onSendMessageClicked(this) }
    }

    fun onFollow() {
        presenter?.let { it.onFollowClicked(this) }
    }

    fun onTertiaryAction() {
        presenter?.let { it.onProfileVerifiedClicked(this) }
    }

    fun onFollowersClicked() {
        presenter?.let { it.onAcceptRequestClicked(this) }
    }

    fun onQuaternaryAction() {
        presenter?.let { it.onThreeDotsClicked(this) }
    }

    fun onUnfollow() {
        presenter?.let { it.onIgnoreRequestClicked(this) }
    }

    fun onBlockConfirmed() {
        presenter?.let { it.onSideInfoClicked(this) }
    }

    fun onFollowingClicked() {
        presenter?.let { it.onIgnoreMessagesClicked(this) }
    }

    fun onIgnore() {
        presenter?.let { it.onBlockClicked(this) }
    }

    fun onPostsClicked() {
        presenter?.let { it.onCancelRequestClicked(this) }
    }

    fun onMessage() {
        presenter?.let { it.onAddFriendClicked(this) }
    }
}
