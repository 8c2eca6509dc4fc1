/*
 * A filter row that edits one FieldSource value as text or digits. bind stores its arguments,
 * inflates the layout into this view, fills the edit text from the field's current value and then
 * writes each later edit back to the field before calling onValueChanged. clear nulls the field
 * and empties the text, and it expects bind to have inflated the layout first.
 */
package search.filter

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.members.filters.FieldSource
import extensions.textChangedListener
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.text.DEditText

class StringOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterOptionView {

    var field: FieldSource? = null
    var numeric = false
    var onValueChanged: () -> Unit = { }

    fun bind(field: FieldSource, numeric: Boolean, onValueChanged: () -> Unit) {
        this.field = field
        this.numeric = numeric
        this.onValueChanged = onValueChanged

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_search_filter_string_option, this, true)
        val text = view.findViewById<DEditText>(R.id.editText)!!
        text.setText(field.value?.toString())
        text.inputType =
            if (numeric) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        // The listener is attached after setText, so filling in the initial value does not call
        // onValueChanged.
        view.findViewById<DEditText>(R.id.editText)!!.textChangedListener {
            afterTextChanged { str ->
                if (str.isNullOrBlank()) {
                    field.value = null
                } else {
                    field.value = str.toString()
                }
                onValueChanged()
            }
        }
    }

    override fun clear() {
        field?.value = null
        findViewById<DEditText>(R.id.editText)!!.setText(null as CharSequence?)
    }
}
