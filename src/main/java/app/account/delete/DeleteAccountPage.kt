/*
 * Immutable screen state for account deletion, where both instruction blocks default to null and
 * the delete action defaults to disabled.
 */
package app.account.delete

data class DeleteAccountPage(
    val subscriptionInstructions: SubscriptionInstructions? = null,
    val deleteContentInstructions: DeleteContentInstructions? = null,
    val isEnableDeleteAccount: Boolean = false
) {

    data class SubscriptionInstructions(
        val header: CharSequence,
        val footerText: CharSequence,
        val ctaText: CharSequence?
    )

    data class DeleteContentInstructions(
        val warningText: CharSequence,
        val acknowledgeText: CharSequence
    )
}
