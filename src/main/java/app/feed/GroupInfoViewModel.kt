/*
 * Wraps a Group in a group info wall entry and posts it to infoLiveData, using a listener that
 * overrides nothing.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import groupinfo.GroupInfoListener
import groupinfo.GroupInfoWallWidgetVM
import uk.co.valroro.disciple.core.kernel.model.entity.Group

class GroupInfoViewModel {

    private val listener: GroupInfoListener = NoOpInfoListener()
    val infoLiveData = MutableLiveData<WallEntry>()

    fun showGroupInfo(group: Group) {
        val viewModel = GroupInfoWallWidgetVM(listener = listener, group = group)
        infoLiveData.value = WallEntry.GroupHeaderWallEntry(viewModel)
    }

    /**
     * Relies on GroupInfoListener's own default behaviour for every callback.
     */
    class NoOpInfoListener : GroupInfoListener
}
