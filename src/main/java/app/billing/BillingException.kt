/*
 * A billing failure tagged with a ResponseCode, so callers can branch on the code, as
 * isUserCancelled and the recovery helpers do.
 */
package app.billing

class BillingException @JvmOverloads constructor(
  val code: ResponseCode,
  override val message: String? = null,
  override val cause: Throwable? = null
) : Exception(message, cause) {

  enum class ResponseCode {
    BILLING_UNAVAILABLE, DEVELOPER_ERROR, FATAL, FEATURE_NOT_SUPPORTED, ITEM_ALREADY_OWNED, ITEM_NOT_OWNED, ITEM_UNAVAILABLE, USER_CANCELED, SERVICE_UNAVAILABLE
  }
}
