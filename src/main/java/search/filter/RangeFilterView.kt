/*
 * Shows a from/to pair of text inputs tied to two FieldSource values. bindFields keeps both
 * sources and the callback, inflates the layout into this view, fills the inputs from the current
 * values, and then writes each edit back to its source before calling the callback. clear resets
 * both sources and empties the inputs, which exist only after bindFields has inflated them.
 */
package search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.members.filters.FieldSource
import android.widget.EditText
import extensions.textChangedListener
import uk.co.valroro.cvgnation.R

class RangeFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterField {

    private var fromField: FieldSource? = null
    private var toField: FieldSource? = null
    var onValueChanged: () -> Unit = {}

    fun bindFields(fieldFrom: FieldSource, fieldTo: FieldSource, onValueChanged: () -> Unit) {
        this.fromField = fieldFrom
        this.toField = fieldTo
        this.onValueChanged = onValueChanged


        // Attaching the layout to this view lets clear find the from and to inputs later with its
        // own findViewById.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_search_filter_range_option, this, true)

        val from = rootView.findViewById<EditText>(R.id.from)!!
        val to = rootView.findViewById<EditText>(R.id.to)!!
        from.setText(fieldFrom.value?.toString())
        to.setText(fieldTo.value?.toString())

        from.textChangedListener {
            afterTextChanged {
                // Blank or whitespace-only text is stored as null, and anything else as the raw
                // string; for example, "  " becomes null and "12" becomes "12".
                if (it.isNullOrBlank()) fieldFrom.value = null else fieldFrom.value = it.toString()
                onValueChanged()
            }
        }
        to.textChangedListener {
            afterTextChanged {
                if (it.isNullOrBlank()) fieldTo.value = null else fieldTo.value = it.toString()
                onValueChanged()
            }
        }
    }

    override fun clear() {
        fromField?.value = null
        toField?.value = null

        findViewById<EditText>(R.id.from)?.setText(null)
        findViewById<EditText>(R.id.to)?.setText(null)
    }
}
