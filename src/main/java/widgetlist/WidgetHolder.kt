/*
 * Exposes a row's widget both as the View the list shows and as its view-model binder.
 */
package widgetlist

import android.view.View
import app.lifecycle.ViewModelBinder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * Holds the widget view of a list row and the binder that view is.
 */
interface WidgetHolder {
    fun getView(): View

    fun asWidget(): ViewModelBinder<WithEntityId>
}
