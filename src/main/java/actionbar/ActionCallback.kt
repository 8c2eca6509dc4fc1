/*
 * Declares a single no-argument callback for an action being triggered.
 */
package actionbar

interface ActionCallback {
    fun onAction()
}
