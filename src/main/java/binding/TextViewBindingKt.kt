/*
 * Connects a lambda to the view's editor-action listener. Returning true consumes the action, and
 * false leaves the default handling to run.
 */
package binding

import android.view.KeyEvent
import android.widget.TextView

/**
 * Runs [action] on the field's editor action (the keyboard's search or done key); its result says
 * whether the action was handled.
 */
fun TextView.bindEditorAction(action: (TextView?, Int, KeyEvent?) -> Boolean) {
    setOnEditorActionListener { view, actionId, event -> action(view, actionId, event) }
}
