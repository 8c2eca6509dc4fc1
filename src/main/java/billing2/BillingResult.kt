package billing2

import com.android.billingclient.api.BillingResult

// -3 is a service timeout, -1 a lost service connection
internal val BillingResult.isTransientError get() =
  responseCode.let { it == -3 || it == -1 }

/**
 * Response code 0 is the success code in this check.
 */
internal val BillingResult.isOk get() = responseCode == 0
