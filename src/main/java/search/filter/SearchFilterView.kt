/*
 * Builds a collapsible filter section. bind inflates a header and a container, then builds one
 * child view per field, or one per pair of number fields for range filters, and adds them in field
 * order. Every child edit runs one shared callback that recolours the header, recomputes which
 * dependent fields are visible and notifies the owner. The lateinit filter is set only by bind, so
 * the other members need bind to run first. clear delegates to children that implement
 * FilterField, then refreshes the header, notifies the owner and collapses the section.
 */
package search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.members.filters.FieldSource
import app.members.filters.FieldType
import app.members.filters.FilterSource
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.styling.appStyle
import view.onClick
import uk.co.valroro.cvgnation.R
import view.setGone

class SearchFilterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle), FilterField {

    lateinit var filter: FilterSource
    var onFilterValueChanged: () -> Unit = {}

    /**
     * These getters look the view up on every access and assert non-null, so they work only after
     * bind has inflated the layout.
     */
    private val header get() = findViewById<View>(R.id.header)!!
    private val label get() = findViewById<TextView>(R.id.label)!!
    private val arrow get() = findViewById<ImageView>(R.id.arrow)!!
    private val selectionIndicator get() = findViewById<View>(R.id.selectionIndicator)!!
    private val btn_clear get() = findViewById<View>(R.id.btn_clear)!!
    private val divider get() = findViewById<View>(R.id.divider)!!
    private val fieldsContainer get() = findViewById<LinearLayout>(R.id.fieldsContainer)!!

    override fun clear() {
        // Only children that implement FilterField are cleared, and dependent-field visibility is
        // not recomputed here.
        for (i in 0 until fieldsContainer.childCount) {
            val child = fieldsContainer.getChildAt(i)
            (child as? FilterField)?.clear()
        }

        applyHeaderColors()
        onFilterValueChanged()

        fieldsContainer.setGone(true)
    }

    private fun buildFieldViews(onChange: () -> Unit): LinkedHashMap<FieldSource, View> {
        val result = LinkedHashMap<FieldSource, View>()
        filter.fields.forEach { field ->
            val view: FrameLayout? = when (field.type) {
                FieldType.LIST -> {
                    val pickerView = ListOptionView(context)
                    pickerView.bind(field, filter.isEqualsFilter(), onChange)
                    pickerView
                }
                FieldType.STRING -> {
                    val editView = StringOptionView(context)
                    editView.bind(field, false, onChange)
                    editView
                }
                FieldType.NUMBER -> {
                    val editView = StringOptionView(context)
                    editView.bind(field, true, onChange)
                    editView
                }
                FieldType.BOOLEAN -> {
                    val switchView = SwitchOptionView(context)
                    switchView.bind(field, onChange)
                    switchView
                }
                else -> null
            }

            view?.let {
                result[field] = it
            }
        }

        return result
    }

    private fun buildRangeViews(onChange: () -> Unit): LinkedHashMap<FieldSource, View> {
        val result = LinkedHashMap<FieldSource, View>()
        // For example, number fields [a, b, c] give one range view for (a, b), keyed by b. The
        // field c sits at index 2, has no partner and gets no view.
        val fieldSources = filter.fields.filter { it.type == FieldType.NUMBER }

        // Each pair of consecutive number fields becomes one from/to range view
        fieldSources.forEachIndexed { index, source ->
            if (index % 2 != 0) {
                val rangeView = RangeFilterView(context)
                rangeView.bindFields(fieldSources[index - 1], fieldSources[index], onChange)
                // The range is keyed by its second field, so in applyFieldVisibility only the "to"
                // field's dependencies can hide it.
                result[source] = rangeView
            }
        }

        return result
    }

    // Hides a field's view when the field it depends on doesn't hold the required value
    private fun applyFieldVisibility(fieldViews: Map<FieldSource, View>) {
        filter.fields.forEach { field ->
            val view = fieldViews[field]

            val dependencies = field.onlyIfField
            // Each dependency sets the view's visibility in turn, so with several dependencies the
            // last one decides. If the first is met and the second is not, the view ends up
            // hidden.
            dependencies?.forEach { dependency ->
                val dependencyFieldName = dependency.name
                val dependedValue = dependency.value
                val dependencyField = filter.fields.firstOrNull { it.name == dependencyFieldName }
                val value = dependencyField?.value
                val selected = dependencyField?.selectedOptions?.map { it.value }.orEmpty()

                // For a list, the view is shown if any selected option value is in that list. For
                // a single value, the dependency field's value must equal it. With no required
                // value, any selection is enough. A dependency field that is not found always
                // hides the view.
                val fulfilled = when (dependedValue) {
                    is List<*> -> {
                        selected.any { dependedValue.contains(it) }
                    }
                    else -> {
                        when {
                            dependedValue != null -> value == dependedValue
                            dependencyField != null && dependencyField.hasSelection() -> true
                            else -> false
                        }
                    }
                }

                view?.setGone(!fulfilled)
            }
        }
    }

    private fun applyHeaderColors() {
        val normalColor = appStyle(context).color("post_text")
        val hasSelectionColor = appStyle(context).color("post_tint")

        // When hasNtcFields is true, the label is tinted, and the indicator and clear button are
        // shown.
        if (filter.hasNtcFields()) {
            label.setTextColor(hasSelectionColor)
            selectionIndicator.visibility = View.VISIBLE
            btn_clear.visibility = View.VISIBLE
        } else {
            label.setTextColor(normalColor)
            selectionIndicator.visibility = View.GONE
            btn_clear.visibility = View.GONE
        }
    }

    fun hideDivider() {
        divider.setGone(true)
    }

    fun bind(filter: FilterSource, onFilterValueChanged: () -> Unit) {
        this.filter = filter
        this.onFilterValueChanged = onFilterValueChanged

        LayoutInflater.from(context).inflate(R.layout.item_search_filter, this, true)

        label.text = filter.label
        // The section starts expanded only when hasNtcFields is true.
        fieldsContainer.setGone(!filter.hasNtcFields())

        header.onClick {
            val expanded = fieldsContainer.visibility == View.VISIBLE
            fieldsContainer.setGone(expanded)
            // The arrow is rotated 180 degrees while the section is expanded and reset to 0 when
            // it is collapsed.
            arrow.rotation = if (fieldsContainer.visibility == View.VISIBLE) 180f else 0f
        }

        btn_clear.onClick {
            clear()
        }

        // The map starts empty but is captured by the callback below, so later edits see the views
        // added to it afterwards.
        val fieldViews = LinkedHashMap<FieldSource, View>()
        val applyFiltersRelatedChanges: () -> Unit = {
            applyHeaderColors()
            applyFieldVisibility(fieldViews)
            onFilterValueChanged()
        }

        if (filter.isRangeFilter()) {
            fieldViews.putAll(buildRangeViews(applyFiltersRelatedChanges))
        } else {
            fieldViews.putAll(buildFieldViews(applyFiltersRelatedChanges))
        }

        // LinkedHashMap keeps insertion order, so views are added in the order of filter.fields.
        fieldViews.keys.forEach {
            fieldsContainer.addView(fieldViews[it])
        }

        // Runs once after building, so the header colours and field visibility match the initial
        // values.
        applyFiltersRelatedChanges()
    }
}
