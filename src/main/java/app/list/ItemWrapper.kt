/*
 * Lets a list hold a header entry as a null item, giving it the fixed id "HEADER_ID".
 */
package app.list

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class ItemWrapper<out T : WithEntityId>(val item: T? = null) : WithEntityId {
    override val id: String
        get() = item?.id ?: "HEADER_ID"
}
