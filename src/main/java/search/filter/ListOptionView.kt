/*
 * Shows one filter field as a title and an option picker. Every change of the picker's selection
 * is copied into the field's selectedOptions before onValueChanged tells the filters screen, and
 * clear() empties both the field and the picker.
 */
package search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.members.filters.FieldSource
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.members.filters.view.MultiSelectOptionView

/**
 * Field of the filters screen whose value is picked from the field's options: one option, or any
 * number of them when [bind] is told the filter takes several.
 */
class ListOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterOptionView {

    private var field: FieldSource? = null
    private var picker: MultiSelectOptionView? = null

    /**
     * Call once per view: each call inflates the layout again and attaches it to this FrameLayout,
     * so a second bind would stack a second title and picker.
     */
    fun bind(field: FieldSource, multiselectable: Boolean, onValueChanged: () -> Unit) {
        this.field = field
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_filter_list_option, this, true)
        view.findViewById<TextView>(R.id.title)!!.text = field.label
        picker = view.findViewById<MultiSelectOptionView>(R.id.options)!!.apply {
            this.multiselectable = multiselectable
            setOptions(field.options)
            setSelectedOptions(field.selectedOptions)
            onOptionSelectionChanged = { selected ->
                // The picker hands its own list, so the field keeps a copy of it.
                val picked = selected.toList()
                field.selectedOptions.clear()
                field.selectedOptions.addAll(picked)
                onValueChanged()
            }
        }
    }

    /**
     * Before bind both fields are null, so clear() then does nothing.
     */
    override fun clear() {
        field?.selectedOptions?.clear()
        picker?.clearSelection()
    }
}
