/*
 * Converts a custom value's field id, value and URL type to and from its nullable mapping form.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue

class CustomValueMapper {

    fun toCustomValueMapping(customValue: CustomValue): CustomValueMapping {
        return CustomValueMapping(
                fieldId = customValue.fieldId,
                value = customValue.value,
                urlType = customValue.urlType
        )

    }

    /**
     * Returns null unless all three fields are present. The return inside run leaves the whole
     * function, so fieldId 5 with no urlType yields null.
     */
    fun toCustomValue(customValueMapping: CustomValueMapping): CustomValue? {
        return customValueMapping.fieldId?.run {
            CustomValue(
                fieldId = this,
                value = customValueMapping.value ?: return null,
                urlType = customValueMapping.urlType ?: return null
            )
        }
    }

}
