/*
 * Adapts a view that is also a ViewModelBinder into a widget list holder, exposing it as a plain
 * View and as a generic binder.
 */
package app.feed.wall

import android.view.View
import app.lifecycle.ViewModelBinder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import widgetlist.WidgetHolder

class WidgetViewHolder<VM : WithEntityId, V>(private val view: V) : WidgetHolder where
V : View,
V : ViewModelBinder<VM> {
    override fun getView(): View = view
    // The generic type is erased, so this cast does not check the binder's view model type.
    override fun asWidget(): ViewModelBinder<WithEntityId> = view as ViewModelBinder<WithEntityId>
}
