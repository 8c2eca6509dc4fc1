/*
 * Closes the wrapped billing client when invoked, ignoring the value passed in.
 */
package app.billing

internal class ClientCloseAction(private val client: BillingClientWrapper) :
  (Any?) -> Unit {
  override fun invoke(t: Any?) {
    client.close()
  }
}
