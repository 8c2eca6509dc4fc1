/*
 * A view holder for endless lists that keeps its root view and passes the item click listener to
 * the base holder.
 */
package app.list

import android.view.View
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class ListViewHolder<T: WithEntityId>(
    val root: View,
    listener: (item:T, position: Int) -> Unit
): BaseEndlessListViewHolder<T>(root, listener)
