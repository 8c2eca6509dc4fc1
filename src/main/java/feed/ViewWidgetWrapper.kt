/*
 * Wraps a view that is also a binder for one view model type, so it can serve as a list item
 * holder.
 */
package feed

import android.view.View
import app.lifecycle.ViewModelBinder
import widgetlist.WidgetHolder as ItemView
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class ViewWidgetWrapper<VM : WithEntityId, V> (private val view: V): ItemView where V : View, V: ViewModelBinder<VM> {
    override fun getView() = view

    /**
     * The cast widens the binder's type without a check, so callers must bind only VM instances; a
     * mismatch surfaces later, when the binder is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun asWidget() = view as ViewModelBinder<WithEntityId>
}
