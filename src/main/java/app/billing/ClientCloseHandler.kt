/*
 * Closes the wrapped billing client when invoked; the passed throwable is not used.
 */
package app.billing

internal class ClientCloseHandler(private val client: BillingClientWrapper) :
  (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    client.close()
  }
}
