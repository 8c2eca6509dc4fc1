/*
 * Maps the delete-account page's text keys to resource ids; callers get ids, not texts, and
 * resolve them with a Context.
 */
package strings

import uk.co.valroro.cvgnation.R

/** The delete-account page's texts (DeleteAccountPageFactory). */
object StringRes {
    val DeleteAccount_CancelSubscription_CtaText: Int get() = R.string.delete_account_cancel_subscription_cta
    val DeleteAccount_CancelSubscription_Instructions: Int get() = R.string.delete_account_cancel_subscription_instructions
    val DeleteAccount_DeleteSubscription_Footer: Int get() = R.string.delete_account_subscription_footer
    /**
     * The pre-check texts come from the anonymise resources and the post-check ones from the
     * delete-all resources.
     */
    val DeleteAccount_DeleteContent_PreCheckTitle: Int get() = R.string.delete_account_anonymise_title
    val DeleteAccount_DeleteContent_PreCheckDescription: Int get() = R.string.delete_account_anonymise_description
    val DeleteAccount_DeleteContent_PostCheckTitle: Int get() = R.string.delete_account_delete_all_title
    val DeleteAccount_DeleteContent_PostCheckDescription: Int get() = R.string.delete_account_delete_all_description
}
