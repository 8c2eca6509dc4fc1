package billing2

import com.android.billingclient.api.e_2

// -3 is a service timeout, -1 a lost service connection
internal fun e_2.isTransientError() =
  b().let { it == -3 || it == -1 }

/**
 * Response code 0 is the success code in this check.
 */
internal fun e_2.isOk() = b() == 0
