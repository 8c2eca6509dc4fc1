/*
 * setItems replaces the backing list and lets DiffUtil tell the adapter what moved or changed.
 * Binding passes the adapter's single lifecycle owner and the item to the holder, and the holder's
 * widget does the rest. Recycling unbinds the widget.
 */
package recycler

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelBinder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * A list of view models shown by widgets that bind them under the given lifecycle. Items are
 * matched by id when the list changes.
 */
abstract class BaseListAdapter<VM : WithEntityId, V, VH : BaseViewHolder<VM, V>>(
    private val lifecycle: LifecycleOwner
) : RecyclerView.Adapter<VH>() where V : View, V : ViewModelBinder<VM> {

    private val items = mutableListOf<VM>()

    fun setItems(list: List<VM>) {
        // A copy is taken before clearing, because the diff compares the old contents with the new
        // after items already hold the new list.
        val oldList = ArrayList(items)
        items.clear()
        items.addAll(list)
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = list.size
            // Ids are compared with ==, that is, with equals.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                oldList[oldPosition].id == list[newPosition].id
            // Only the same instance counts as unchanged. For example, an old A with id 1 and a
            // new, equal copy with id 1 are one item that is rebound in place.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                oldList[oldPosition] === list[newPosition]
        }).dispatchUpdatesTo(this)
    }

    /**
     * Same as setItems, including the synchronous diff.
     */
    fun submitList(list: List<VM>) = setItems(list)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(lifecycle, items[position])
    }

    /**
     * The widget drops its view model before the holder is reused for another item.
     */
    override fun onViewRecycled(holder: VH) {
        holder.unbind()
    }
}
