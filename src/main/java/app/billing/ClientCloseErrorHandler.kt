/*
 * Closes the wrapped billing client on any throwable, without inspecting or rethrowing it.
 */
package app.billing

internal class ClientCloseErrorHandler(private val client: BillingClientWrapper) :
  (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    client.close()
  }
}
