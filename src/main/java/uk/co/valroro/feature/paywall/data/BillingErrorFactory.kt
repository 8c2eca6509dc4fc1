/*
 * Converts Play Billing results into BillingException values. The numeric response code is mapped
 * to a ResponseCode entry, and the raw code and debug message are added to the exception text.
 * fatalError wraps any message the caller gives as FATAL.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.BillingException
import app.billing.BillingException.ResponseCode

import com.android.billingclient.api.BillingResult

class BillingErrorFactory {

    operator fun invoke(billingResult: BillingResult): BillingException {
        // Codes with no branch here, such as 0 or 6, fall to FATAL, so every input produces an
        // exception whose text still shows the raw number.
        val responseCode = when (billingResult.responseCode) {
            -2 -> ResponseCode.FEATURE_NOT_SUPPORTED
            1 -> ResponseCode.USER_CANCELED
            2 -> ResponseCode.SERVICE_UNAVAILABLE
            3 -> ResponseCode.BILLING_UNAVAILABLE
            4 -> ResponseCode.ITEM_UNAVAILABLE
            5 -> ResponseCode.DEVELOPER_ERROR
            7 -> ResponseCode.ITEM_ALREADY_OWNED
            8 -> ResponseCode.ITEM_NOT_OWNED
            else -> ResponseCode.FATAL
        }

        val responseCodeValue = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        val error = "Received billing error with code=$responseCode, responseCode=$responseCodeValue, debugMessage=$debugMessage"

        return BillingException(
            responseCode,
            error
        )
    }

    fun fatalError(message: String): BillingException =
        BillingException(
            ResponseCode.FATAL,
            message
        )
}
