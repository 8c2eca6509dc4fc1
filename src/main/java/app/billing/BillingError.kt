/*
 * Internal exception with an optional message and cause; @JvmOverloads gives Java callers the
 * shorter constructors.
 */
package app.billing

internal class BillingError @JvmOverloads constructor(override val message: String? = null, override val cause: Throwable? = null) :
  Exception(message, cause)
