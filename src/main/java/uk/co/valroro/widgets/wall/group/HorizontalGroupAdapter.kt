/*
 * Supplies the adapter for the horizontal group strip. It builds a fresh HorizontalGroupWidget for
 * every view holder, ignoring viewType, and inherits everything else from BaseListAdapter, which
 * receives the lifecycle owner.
 */
package uk.co.valroro.widgets.wall.group

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import horizontalgroup.HorizontalGroupWidget
import horizontalgroup.HorizontalGroupWidgetVM
import recycler.BaseListAdapter

class HorizontalGroupAdapter(lifecycle: LifecycleOwner)
    : BaseListAdapter<HorizontalGroupWidgetVM, HorizontalGroupWidget, HorizontalGroupViewHolder>(lifecycle) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalGroupViewHolder {
        val view = HorizontalGroupWidget(parent.context)
        return HorizontalGroupViewHolder(view)
    }

}
