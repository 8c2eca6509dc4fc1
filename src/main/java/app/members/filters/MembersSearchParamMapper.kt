/*
 * Converts the store's filters into a MembersSearchParam. Only filters with hasNtcFields are
 * considered, each field becomes a FieldParam from its value or its selected options, and a filter
 * left with no field params is dropped.
 */
package app.members.filters

import uk.co.valroro.disciple.core.repository.members.model.entity.FieldParam
import uk.co.valroro.disciple.core.repository.members.model.entity.FilterParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam

class MembersSearchParamMapper {
    fun toSearchParam(filters: List<FilterSource>): MembersSearchParam {
        val filterParams = filters.filter { it.hasNtcFields() }.map { filterSource ->
            val fieldParams = filterSource.fields.mapNotNull { it.toFieldParam() }

            // A filter whose fields all map to null yields null here and is then removed by
            // filterNotNull.
            if (fieldParams.isEmpty()) {
                null
            } else FilterParam(
                name = filterSource.name,
                id = filterSource.id,
                fields = fieldParams
            )
        }.filterNotNull()

        return MembersSearchParam(filterParams)
    }

    private fun FieldSource.toFieldParam(): FieldParam? {
        return when {
            value != null -> {
                // Floating-point values are sent truncated to whole numbers
                when {
                    // For example, a Double 3.9 is sent as 3.
                    value is Double -> {
                        FieldParam(name, (value as Double).toLong())
                    }
                    type == FieldType.NUMBER -> {
                        // A NUMBER value whose text does not parse as a Long, such as "3.5",
                        // produces no param, so that field is skipped.
                        value.toString().toLongOrNull()?.let { FieldParam(name, it) }
                    }
                    else -> {
                        FieldParam(name, value!!)
                    }
                }
            }
            // Reached only when value is null; the chosen options are sent as a list of their
            // values.
            selectedOptions.isNotEmpty() -> {
                FieldParam(
                    name,
                    selectedOptions.map { it.value }
                )
            }
            else -> null
        }
    }
}
