/*
 * True only for a BillingException whose code is USER_CANCELED; any other throwable gives false.
 */
package app.billing

import app.billing.BillingException.ResponseCode

fun Throwable.isUserCancelled(): Boolean {
  return (this is BillingException
      && code == ResponseCode.USER_CANCELED)
}
