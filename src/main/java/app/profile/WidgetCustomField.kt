/*
 * Row model for one custom field, plus the diff rules its list adapter uses.
 */
package app.profile

import androidx.recyclerview.widget.DiffUtil

data class WidgetCustomField(
    val value: String,
    val name: String,
    val prettyString: String?,
    val isUrl: Boolean,
    val isSearchable: Boolean
) {
    val enabled = true

    companion object : DiffUtil.ItemCallback<WidgetCustomField>() {
        override fun areContentsTheSame(oldItem: WidgetCustomField, newItem: WidgetCustomField): Boolean {
            return oldItem == newItem // taking data class logic
        }

        /**
         * Rows with equal value count as the same item. Contents compare the five constructor
         * fields, because enabled lies outside data-class equality.
         */
        override fun areItemsTheSame(oldItem: WidgetCustomField, newItem: WidgetCustomField): Boolean {
            return oldItem.value == newItem.value
        }
    }
}
