/*
 * Declares a single no-argument callback run when something is dismissed.
 */
package actionbar

interface DismissCallback {
    fun onDismiss()
}
