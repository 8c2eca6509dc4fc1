/*
 * Error-row holder: the adapter calls showError when binding an Error list, and the safe call
 * leaves layouts without fragment_error_message untouched.
 */
package app.list

import android.view.View
import android.widget.TextView
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class ErrorViewHolder<T : WithEntityId>(private val root: View, listener: (T, Int) -> Unit) :
    BaseEndlessListViewHolder<T>(root, listener) {
    fun showError(error: BasicError) {
        root.findViewById<TextView>(R.id.fragment_error_message)?.text = error.errorMessage
    }
}
