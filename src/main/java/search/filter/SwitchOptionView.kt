/*
 * A filter row that switches a FieldSource between true and null, with the switch labelled by the
 * field's label. bind inflates the layout, checks the switch only when the value is exactly true
 * and then attaches the change listener. clear nulls the field and unchecks the switch, and it
 * expects bind to have inflated the layout first.
 */
package search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.members.filters.FieldSource
import extensions.onCheckedChanged
import uk.co.valroro.cvgnation.R

class SwitchOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterOptionView {

    var field: FieldSource? = null
    private var onValueChanged: () -> Unit = { }

    fun bind(field: FieldSource, onValueChanged: () -> Unit) {
        this.field = field
        this.onValueChanged = onValueChanged

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_search_filter_switch_option, this, true)
        view.findViewById<TextView>(R.id.title)!!.text = field.label
        view.findViewById<SwitchCompat>(R.id.switchBox)!!.apply {
            isChecked = (field.value == true)
        }
        // Turning the switch off stores null, not false, so an unchecked switch leaves the field
        // unset.
        view.findViewById<SwitchCompat>(R.id.switchBox)!!.onCheckedChanged { _, boolean ->
            if (boolean) {
                field.value = true
            } else {
                field.value = null
            }
            onValueChanged()
        }
    }

    override fun clear() {
        field?.value = null
        findViewById<SwitchCompat>(R.id.switchBox)!!.isChecked = false
    }
}
