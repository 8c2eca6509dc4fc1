/*
 * Registers an adapter observer that runs perform after every kind of data notification and
 * returns it, so the caller can unregister it later. Until then, the observer stays attached to
 * the adapter.
 */
package paywall

import androidx.recyclerview.widget.RecyclerView

inline fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.observeAdapterChanges(
    crossinline perform: () -> Unit
): RecyclerView.AdapterDataObserver {
    // perform is captured inside this object, which is why the inline parameter must be
    // crossinline.
    val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            super.onChanged()
            perform()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            // Each range callback forwards to this observer's onChanged, so perform runs once per
            // notification whatever the positions or count.
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            onChanged()
        }
    }
    registerAdapterDataObserver(adapterDataObserver)
    return adapterDataObserver
}
