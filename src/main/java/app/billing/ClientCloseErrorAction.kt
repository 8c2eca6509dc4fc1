/*
 * Closes the wrapped billing client when given an error; the throwable is ignored.
 */
package app.billing

internal class ClientCloseErrorAction(private val client: BillingClientWrapper) :
  (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    client.close()
  }
}
