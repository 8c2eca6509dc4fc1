/*
 * Callback that receives the requests view model whose action was triggered.
 */
package membership.requests

interface ActionListener {
    fun onAction(model: RequestsViewModel)
}
