/*
 * Abstract RecyclerView holder for rows of entity-id items, carrying a listener that takes an item
 * and an Int.
 */
package uk.co.valroro.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

abstract class BaseEndlessListViewHolder<T : WithEntityId>(
    root: View,
    val listener: (T, Int) -> Unit
) : RecyclerView.ViewHolder(root) {

    /**
     * Does nothing by default, so a subclass that does not override it leaves the row unchanged.
     */
    open fun bind(element: T) = Unit

}
