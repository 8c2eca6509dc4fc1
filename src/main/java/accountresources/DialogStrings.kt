/*
 * Maps each text used by the delete-account dialogs to its string resource. Every getter reads R
 * on each access, so the dialogs get whatever ids the resource table holds.
 */
package accountresources

import uk.co.valroro.cvgnation.R

/**
 * The delete-account dialogs' texts (app.account.delete.AccountDialogs), named as the dialogs use
 * them: a builder's setTitle is its action button and setMessage its heading.
 */
object DialogStrings {
    val retryTitle: Int get() = R.string.retry
    val cancel: Int get() = R.string.cancel_button
    val delete: Int get() = R.string.delete_account_confirm_word
    val passwordFooter: Int get() = R.string.delete_account_confirm_heading
    val passwordTitle: Int get() = R.string.delete_account_confirm_action
    val deleteFailedFormat: Int get() = R.string.delete_account_failed
    val deleteMessage: Int get() = R.string.delete_account_done
    /**
     * deleteTitle resolves to the OK text because, in these dialogs, a builder's setTitle carries
     * the action button.
     */
    val deleteTitle: Int get() = R.string.ok_button
    val networkErrorMessage: Int get() = R.string.no_internet_connection
    val unknownErrorMessage: Int get() = R.string.error_generic
}
