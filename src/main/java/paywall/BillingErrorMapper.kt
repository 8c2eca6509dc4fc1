/*
 * Turns a billing or network failure into a user-facing message from the application's string
 * resources, choosing by the throwable's runtime type and falling back to the billing fatal-error
 * text when nothing matches.
 */
package paywall

import android.app.Application
import app.billing.BillingException
import app.billing.BillingException.ResponseCode.*
import app.network.StatusCodeException
import app.ui.StringIds
import java.io.IOException
import java.net.SocketTimeoutException

class BillingErrorMapper(private val application: Application) {

    private fun describeBillingError(throwable: BillingException): CharSequence {
        // There is no else branch, so every response code must be listed; three availability codes
        // share one message.
        val strId = when (throwable.code) {
            BILLING_UNAVAILABLE    -> StringIds.billingUnavailable
            FEATURE_NOT_SUPPORTED  -> StringIds.billingUnavailable
            SERVICE_UNAVAILABLE    -> StringIds.billingUnavailable
            DEVELOPER_ERROR        -> StringIds.billingDeveloperError
            FATAL                  -> StringIds.billingFatalError
            ITEM_ALREADY_OWNED     -> StringIds.billingItemAlreadyOwned
            ITEM_NOT_OWNED         -> StringIds.billingItemNotOwned
            ITEM_UNAVAILABLE       -> StringIds.billingItemUnavailable
            USER_CANCELED          -> StringIds.billingUserCanceled
        }

        return application.getString(strId)
    }

    /**
     * SocketTimeoutException is an IOException, so its branch must come before the IOException one
     * or timeouts would show the no-internet text.
     */
    fun describeError(throwable: Throwable): CharSequence = when (throwable) {
        is BillingException  -> describeBillingError(throwable)
        is SocketTimeoutException -> application.getString(StringIds.requestTimeout)
        is StatusCodeException -> application.getString(StringIds.requestFailedWithCode, throwable.statusCode)
        is IOException -> application.getNoInternetText()
        else -> null
    }
        ?: application.getString(StringIds.billingFatalError)
}
