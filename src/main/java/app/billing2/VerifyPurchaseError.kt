package app.billing2

import com.android.billingclient.api.Purchase

/**
 * Equality covers reason, message and cause, so errors for one purchase compare unequal unless
 * their causes are equal.
 */
data class VerifyPurchaseError(val reason: VerifyReason,
                               override val message: String?,
                               override val cause: Throwable?)
    : Exception(message, cause) {
    /**
     * Each factory pairs one reason with fixed message text; only the purchase and the wrapped
     * throwable vary between calls.
     */
    companion object Factory {

        fun exclusivePurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            val reason = VerifyReason.ExclusivePurchaseId(purchase)
            // Raw strings keep the line break, and the second line starts at column zero so no
            // indentation enters the message.
            return VerifyPurchaseError(reason,"""Backend received both 'subscription_id' and 'product_id' keys.
We need to pass one or another, but not both at the same time.""", throwable)
        }

        fun missingPurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            val reason = VerifyReason.MissingPurchaseId(purchase)
            return VerifyPurchaseError(reason, """Backend received no 'subscription_id' and no 'product_id'.
We need to pass one or another, but not both at the same time.""", throwable)
        }

        fun unknownPurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            val reason = VerifyReason.UnknownPurchaseId(purchase)
            return VerifyPurchaseError(reason, """Backend received either UnknownProductError or UnknownSubscriptionError.
It might indicate improper configuration on the Play Market side.""", throwable)
        }

        fun googleApiError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            val reason = VerifyReason.GoogleApiError(purchase)
            // This message alone ends with a trailing line break.
            return VerifyPurchaseError(reason, """Backend received either Google::Apis::Error.
Please, consult backend with information from the payload headers.
""", throwable)
        }

    }

    /* Why the backend rejected the purchase verification. */
    sealed class VerifyReason(private val purchase: Purchase) {

        /* Both a subscription id and a product id were sent. */
        data class ExclusivePurchaseId(val purchase: Purchase) : VerifyReason(purchase)

        /* Neither a subscription id nor a product id was sent. */
        data class MissingPurchaseId(val purchase: Purchase) : VerifyReason(purchase)

        /* The backend did not recognise the product or subscription id. */
        data class UnknownPurchaseId(val purchase: Purchase) : VerifyReason(purchase)

        /* The backend got an error from the Google APIs. */
        data class GoogleApiError(val purchase: Purchase) : VerifyReason(purchase)

    }
}
