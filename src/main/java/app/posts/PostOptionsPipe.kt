/*
 * Builds the options menu for a post. It puts the CommentMenu into a loading state, fetches
 * whether the post's notifications are blocked, then builds the menu items on the main thread and
 * hands them to the menu. The mute item always appears, and its title follows the current block
 * state. Edit and delete appear only when the post matches the cached user, and report appears
 * otherwise. A failed result or a stream error switches the menu to its failed state.
 */
package app.posts

import android.app.Application
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import menu.CommentMenu
import menu.CommentMenuAction
import menu.CommentMenuItem
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2

@Suppress("unused")
class PostOptionsPipe(
    private val application: Application,
    private val requestTrash: RequestTrash,
    private val accountRepository: AccountRepository,
    private val postsRepository: PostsRepositoryV2,
    private val dotMenuWidgetVM: CommentMenu,
    private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    override fun getMessage() = message

    fun showPostMenu(postId: String, displayName: String?) {
        // Loading starts before the request, so the menu shows progress until showMenu or
        // onLoadFailed is called below.
        dotMenuWidgetVM.startLoading()
        requestTrash.addToTrash(
            postsRepository.getPostNotificationBlock(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.onSuccess {
                        val user: Account? = accountRepository.latestUserInstance()
                        // Ownership is judged by display name alone. If no user is cached and
                        // displayName is null, then null == null is true, so the post counts as
                        // the user's own.
                        val isOwnPost = user?.displayName == displayName
                        val block = it
                        // When block is true the item offers to unmute, otherwise to mute. This
                        // matches PostNotificationPipe, which deletes the block for true and
                        // creates it otherwise.
                        val muteNotificationRes =
                            if (block) R.string.unmute_notifications else R.string.mute_notifications

                        // The mute toggle always comes first. Own posts end up with three items
                        // (toggle, edit, delete), and other posts with two (toggle, report).
                        val menus = mutableListOf(
                            CommentMenuItem(
                                CommentMenuAction.BLOCK_POST_NOTIFICATIONS,
                                isEnabled = true,
                                isVisible = true,
                                title = application.getString(muteNotificationRes),
                            )
                        )
                        if (isOwnPost) {
                            menus.add(
                                CommentMenuItem(
                                    CommentMenuAction.EDIT_POST,
                                    isEnabled = true,
                                    isVisible = true,
                                    title = application.getString(R.string.post_detail_edit)
                                )
                            )
                            menus.add(
                                CommentMenuItem(
                                    CommentMenuAction.DELETE_POST,
                                    isEnabled = true,
                                    isVisible = true,
                                    title = application.getString(R.string.post_detail_delete)
                                )
                            )
                        } else {
                            menus.add(
                                CommentMenuItem(
                                    CommentMenuAction.REPORT_POST,
                                    isEnabled = true,
                                    isVisible = true,
                                    title = application.getString(R.string.post_detail_report)
                                )
                            )
                        }
                        // The raw block flag is passed along with the items.
                        dotMenuWidgetVM.showMenu(block, menus)
                    }.onError {
                        // A failed result still ends the loading state started above.
                        dotMenuWidgetVM.onLoadFailed()
                    }
                }, {
                    it.onError {
                        // A stream error also ends loading, the same way as a failed result.
                        dotMenuWidgetVM.onLoadFailed()
                    }
                })
        )
    }
}
