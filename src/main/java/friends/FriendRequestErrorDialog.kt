/*
 * Builds a dialog for a failed friend request. ErrorMessageMapper turns a SendRequestError.Code
 * into message text. showErrorDialog puts that text, with OK and Cancel labels, into a dialog that
 * DialogFactory builds for the given fragment. ActionClickWrapper adapts the caller's no-argument
 * callback to the listener type the positive button takes.
 */
package friends

import android.app.Application
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import dialog.DialogFactory
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.friendaccount.SendRequestError
import uk.co.valroro.lib.dialog.ThemedDialog

class FriendRequestErrorDialog
    ( private val errorCodeMapper: ErrorMessageMapper )
{
    fun showErrorDialog(fragment: Fragment, code: SendRequestError.Code, onActionClick: (() -> Unit)): ThemedDialog {
        return DialogFactory.create(fragment) { builder ->
            with (builder) {
                setMessage(errorCodeMapper.getErrorMessage(code))
                setPositiveText(fragment.getString(R.string.ok_button))
                setNegativeText(fragment.getString(R.string.cancel_button))
                // Only the positive button is given a listener here, so the caller's callback runs
                // on OK and not on Cancel.
                setPositiveListener(ActionClickWrapper(onActionClick))
            }
        }
    }

    // The wrapper drops the DialogInterface it receives, so the callback gets no handle to the
    // dialog.
    private class ActionClickWrapper(private val onActionClick: (() -> Unit)): (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) = onActionClick()
    }

    class ErrorMessageMapper(private val application: Application) {
        /**
         * The when is an expression over the enum, so adding a Code without a branch here stops
         * compilation. Each message is read from the Application's resources at call time.
         */
        fun getErrorMessage(code: SendRequestError.Code): CharSequence =
                when (code) {
                    SendRequestError.Code.IGNORED -> application.getString(R.string.user_friend_request_error_ignored)
                    SendRequestError.Code.ALREADY_EXISTS -> application.getString(R.string.user_friend_request_error_already_exists)
                    SendRequestError.Code.DISABLED -> application.getString(R.string.user_friend_request_error_disabled)
                    SendRequestError.Code.CANNOT_BE_ANONYMOUS -> application.getString(R.string.user_friend_request_error_anonymous)
                    // Two distinct codes share one message.
                    SendRequestError.Code.CANNOT_SEND_TO_ITSELF, SendRequestError.Code.CANNOT_BE_SELF ->
                        application.getString(R.string.user_friend_request_error_itself)
                    SendRequestError.Code.ERROR_404 -> application.getString(R.string.user_friend_request_error_404)
                    SendRequestError.Code.ERROR_400 -> application.getString(R.string.user_friend_request_error_400)
                    SendRequestError.Code.MUST_BE_USER -> application.getString(R.string.user_friend_request_must_be_user)
                    // NONE yields an empty message rather than a string resource.
                    SendRequestError.Code.NONE -> ""
                }
    }
}
