/*
 * Billing error carrying a typed Reason, so callers can match on the reason rather than message
 * text.
 */
package app.billing

class BillingException2 @JvmOverloads constructor(
    val reason: Reason,
    override val message: String? = null,
    override val cause: Throwable? = null
) : Exception(message, cause) {

    sealed class Reason {
        data class MissingProduct(val productId: String) : Reason()
    }

    companion object {
        /**
         * Sets a message naming the product ID.
         */
        fun missingProduct(productId: String) =
            BillingException2(Reason.MissingProduct(productId), "Failed to locate product with SKU=$productId on the Play Market")
    }
}
