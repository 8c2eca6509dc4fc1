/*
 * Builds the overflow-menu entries for one comment and hands them to the menu view model. It works
 * out whether the signed-in user wrote the comment. If so, it offers edit and delete, worded for a
 * comment or a reply. If not, it offers report. A block entry is always added last. For example,
 * the viewer's own reply gives Edit reply, Delete reply and block, three items, while someone
 * else's comment gives report and block, two items.
 */
package app.comments

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.comment.CommentData
import menu.CommentMenu
import menu.CommentMenuAction
import menu.CommentMenuItem
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.repository.account.AccountRepository

class CommentOptionsDialog(private val application: Application,
                           private val accountRepository: AccountRepository,
                           private val dotMenuWidgetVM: CommentMenu,
                           private val message: MutableLiveData<MessagePipe.Message>
) : MessagePipe {

    /**
     * Exposes the shared message LiveData so observers of this pipe receive the messages posted
     * into it.
     */
    override fun getMessage() = message

    fun showOptions(comment: CommentData) {
        // With no signed-in user, user?.id is null and never equals the author string, so the
        // viewer is treated as someone else and gets the report entry.
        val user = accountRepository.latestUserInstance()
        // The author id is turned into a string because it is compared with the account's id.
        val isCurrentUser = (user?.id == comment.authorId.toString())
        var commentMenuItemList = mutableListOf<CommentMenuItem>()
        if (!isCurrentUser) {
            commentMenuItemList.apply { add(
                    CommentMenuItem(
                            CommentMenuAction.REPORT_COMMENT,
                            true,
                            true,
                            application.getString(R.string.report_comment)
                    ))
            }
        } else {
            // A non-null replyToId marks the comment as a reply, which switches both labels to
            // their reply wording.
            var editLabel = if (comment.replyToId == null) application.getString(R.string.edit_comment) else application.getString(R.string.edit_reply)
            var deleteLabel = if (comment.replyToId == null) application.getString(R.string.delete_comment) else application.getString(R.string.delete_reply)
            commentMenuItemList.apply { add(
                    CommentMenuItem(
                            CommentMenuAction.EDIT_COMMENT,
                            true,
                            true,
                            editLabel
                    ))}
            commentMenuItemList.apply { add(
                    CommentMenuItem(
                            CommentMenuAction.DELETE_COMMENT,
                            true,
                            true,
                            deleteLabel
                    )) }

        }

        // Added after the branch, so this entry is always last whichever branch ran, and its two
        // flags are false where the other entries pass true.
        commentMenuItemList.apply { add(
                CommentMenuItem(
                        CommentMenuAction.BLOCK_POST_NOTIFICATIONS,
                        false,
                        false,
                        application.getString(R.string.fm_block_user)
                )) }

        // The list is built fresh on every call, so entries from an earlier comment never carry
        // over.
        dotMenuWidgetVM.showMenu(false, commentMenuItemList)
    }
}
