/*
 * Adapts a list of WidgetListItem view models to a RecyclerView and passes lifecycle events on to
 * its view holders. Each created holder is remembered. It gets onStart and onResume when its view
 * attaches and onPause and onStop when it detaches. On the observed owner's ON_DESTROY all
 * remembered holders are destroyed and the pipe reference is dropped. updateItems swaps the
 * backing items and reports the change either as a full refresh or as a DiffUtil diff driven by
 * diffComparator, while subclasses supply only holder creation.
 */
package uk.co.valroro.widgets.list

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import recycler.ItemDiffComparator
import recycler.ListModel
import recycler.ListViewHolder
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import widgetlist.WidgetListItem

/**
 * The default comparator treats two items as the same entry when the ids of their widgets are
 * equal.
 */
abstract class BasicEndlessVMWrapList<W : ListModel, VM : WidgetListItem>(
  val diffComparator: ItemDiffComparator<VM> =
    object : ItemDiffComparator<VM> {
      override fun areItemsTheSame(
        oldPosition: Int,
        oldItem: VM,
        newPosition: Int,
        newItem: VM
      ): Boolean {
        return oldItem.getWidget().id == newItem.getWidget().id
      }

      override fun areContentsTheSame(
        oldPosition: Int,
        oldItem: VM,
        newPosition: Int,
        newItem: VM
      ): Boolean {
        return oldItem.getWidget().id == newItem.getWidget().id
      }
    }

) : RecyclerView.Adapter<ListViewHolder>(), LifecycleEventObserver {
  var messagePipe: MessagePipe? = null
  val items = mutableListOf<VM>()
  // Holders are added here on creation and removed only by releaseHolders, so this grows with the
  // number of holders the RecyclerView creates, not with the item count.
  private val holders = mutableListOf<ListViewHolder>()

  // Returns -1 when no item's widget has this id.
  fun indexOfId(id: String): Int = items.indexOfFirst { it.getWidget().id == id }

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
    holder.bind(items[position].getWidget())
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
    val holder = createItemViewHolder(parent, viewType)
    holders.add(holder)
    holder.onCreate()
    return holder
  }

  abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder

  override fun onViewAttachedToWindow(holder: ListViewHolder) {
    super.onViewAttachedToWindow(holder)
    holder.onStart()
    holder.onResume()
  }

  override fun onViewDetachedFromWindow(holder: ListViewHolder) {
    super.onViewDetachedFromWindow(holder)
    holder.onPause()
    holder.onStop()
  }

  @SuppressLint("NotifyDataSetChanged")
  fun updateItems(list: List<VM>, replaceInsteadOfDiff: Boolean) {
    // The old contents are copied before items is cleared, because the diff callback below must
    // still read the previous list after items holds the new one.
    val oldList = ArrayList(items)
    items.clear()
    items.addAll(list)
    if (replaceInsteadOfDiff) {
      notifyDataSetChanged()
    } else {
      // The diff runs synchronously on the calling thread with move detection on, and
      // dispatchUpdatesTo then issues the matching insert, remove, move and change notifications
      // on this adapter.
      DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
          return oldList.size
        }

        override fun getNewListSize(): Int {
          return list.size
        }

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
          diffComparator.areItemsTheSame(
            oldPosition,
            oldList[oldPosition],
            newPosition,
            list[newPosition]
          )

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
          diffComparator.areContentsTheSame(
            oldPosition,
            oldList[oldPosition],
            newPosition,
            list[newPosition]
          )
      }, true
      ).dispatchUpdatesTo(this)
    }
  }

  private fun releaseHolders() {
    holders.forEach {
      it.onDestroy()
      // Clearing the view model's disposables drops any text styling still pending for that
      // holder.
      it.viewModel.disposables.clear()
    }
    holders.clear()
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_DESTROY) {
      releaseHolders()
      messagePipe = null
    }
  }
}
