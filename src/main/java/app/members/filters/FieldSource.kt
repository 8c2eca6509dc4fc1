/*
 * Holds one filter field's live value or list selections alongside a snapshot of them, so edits
 * can be detected, undone or committed. selectValue and reset change the live state, isChanged
 * compares it with the snapshot, restoreOriginal rolls back and saveOriginal commits.
 * FieldSourceMapper builds instances from FilterField DTOs and drops fields whose type string is
 * not recognised.
 */
package app.members.filters

import uk.co.valroro.disciple.core.service.members.dto.FieldOnlyIfField
import uk.co.valroro.disciple.core.service.members.dto.FieldOption
import uk.co.valroro.disciple.core.service.members.dto.FilterField

data class FieldSource(val name: String, val label: String? = null,
    val type: FieldType? = null, var value: Any? = null,
    val onlyIfField: List<FieldOnlyIfField>? = null,
    val options: List<FieldOption> = emptyList(),
    val selectedOptions: MutableList<FieldOption> = mutableListOf()) {
  // Snapshot of the state that restoreOriginal() goes back to
  private var originalValue: Any? = value
  /**
   * The list is copied rather than shared, so later edits to selectedOptions leave the snapshot
   * intact.
   */
  private val originalSelectedOptions = ArrayList<FieldOption>(selectedOptions)

  fun reset() {
    this.value = null
    this.selectedOptions.clear()
  }

  /**
   * List equality is order-sensitive, so selecting A then B counts as changed against a snapshot
   * of B then A.
   */
  fun isChanged() = this.value != this.originalValue || this.originalSelectedOptions != this.selectedOptions

  fun hasSelection() = type != FieldType.HIDDEN && (value != null || selectedOptions.size > 0)

  fun isVisible() = type != FieldType.HIDDEN

  fun restoreOriginal() {
    this.value = this.originalValue
    this.selectedOptions.clear()
    this.selectedOptions += this.originalSelectedOptions
  }

  fun saveOriginal() {
    this.originalValue = this.value
    this.originalSelectedOptions.clear()
    this.originalSelectedOptions += this.selectedOptions
  }

  fun selectValue(newValue: Any?) {
    // LIST fields append the matching option and leave value untouched; a value with no matching
    // option is ignored, and a repeated one is appended again.
    if (this.type == FieldType.LIST) {
      val option = this.options.firstOrNull { it.value == newValue }
      if (option != null) {
        this.selectedOptions += option
      }
    } else {
      this.value = newValue
    }
  }

  class FieldSourceMapper(private val fieldTypeMapper: FieldType.FieldTypeMapper) {
    fun createField(field: FilterField): FieldSource? {
      val type = fieldTypeMapper.parse(field.type)
      return if (type != null)
        FieldSource(
            name = field.name,
            label = field.label,
            type = type,
            value = field.value,
            onlyIfField = field.onlyIfField,
            options = field.options ?: emptyList())
      else null
    }
  }
}
