/*
 * A list entry exposes the WithEntityId model that its row binds.
 */
package widgetlist

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * An entry of a list of widgets: the view model its row binds.
 */
interface WidgetListItem {
    fun getWidget(): WithEntityId
}
