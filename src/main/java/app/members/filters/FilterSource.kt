/*
 * Groups a search filter's fields and applies commands across them: setting values, resetting, and
 * snapshot or rollback through each field's saveOriginal and restoreOriginal. Setters return the
 * same instance so calls can be chained. FilterSourceMapper converts a SearchFilter and keeps only
 * fields with a recognised type.
 */
package app.members.filters

import uk.co.valroro.disciple.core.service.members.dto.SearchFilter

data class FilterSource(val id: String, val name: String, val label: String?, val fields: List<FieldSource>) {

  fun isEqualsFilter() = this.name == "custom_user_field_equals"

  fun isRangeFilter() = this.name == "custom_user_field_range"

  fun isGm() = id == "gm"

  fun isNtc() = id == "ntc"

  /**
   * True when any non-hidden field holds a value or a selected option.
   */
  fun hasNtcFields() = fields.any { it.hasSelection() }

  fun restoreOriginal() {
    fields.forEach { it.restoreOriginal() }
  }

  fun saveOriginal() {
    fields.forEach { it.saveOriginal() }
  }

  fun setFieldValue(name: String, value: Any?): FilterSource {
    // Hidden fields are skipped, so setGroupKey only takes effect when the group_key field is
    // visible.
    fields.filter { it.isVisible() && it.name == name }.forEach { it.selectValue(value) }
    return this
  }

  fun setGroupKey(value: String) = setFieldValue("group_key", value)

  fun setAllValues(value: Any?): FilterSource {
    fields.filter { it.isVisible() }.forEach { it.selectValue(value) }
    return this
  }

  fun resetFields() {
    fields.filter { it.type != FieldType.HIDDEN }.forEach { it.reset() }
  }

  fun hasChanges() = fields.any { it.isChanged() }

  class FilterSourceMapper(private val fieldSourceMapper: FieldSource.FieldSourceMapper) {
    fun toFilterSource(filter: SearchFilter): FilterSource {
      val fieldsSources = ArrayList<FieldSource>()
      filter.fields.forEach { field -> fieldSourceMapper.createField(field)?.let { fieldsSources += it } }
      return FilterSource(filter.id, filter.name, filter.label, fieldsSources)
    }
  }
}
