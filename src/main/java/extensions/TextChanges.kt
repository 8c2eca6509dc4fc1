/*
 * Adapts TextWatcher and the checked-change listener to lambdas. textChangedListener builds a
 * watcher, runs init on it to set afterTextChanged, and adds it to the view.
 */
package extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.CompoundButton
import android.widget.TextView

/** A TextWatcher built from the callbacks given to it; only afterTextChanged is taken. */
class TextChangedListener : TextWatcher {
    /**
     * Defaults to a no-op, so a watcher whose init sets nothing ignores edits.
     */
    private var after: (Editable?) -> Unit = {}

    /**
     * A second call replaces the first action.
     */
    fun afterTextChanged(action: (Editable?) -> Unit) {
        after = action
    }

    override fun afterTextChanged(s: Editable?) = after(s)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}

/** Adds a watcher of this view's text, set up by [init]. */
fun TextView.textChangedListener(init: TextChangedListener.() -> Unit) =
    addTextChangedListener(TextChangedListener().apply(init))

/** Runs [action] with the button and its new state each time it is checked or unchecked. */
fun CompoundButton.onCheckedChanged(action: (CompoundButton, Boolean) -> Unit) =
    setOnCheckedChangeListener { button, checked -> action(button, checked) }
