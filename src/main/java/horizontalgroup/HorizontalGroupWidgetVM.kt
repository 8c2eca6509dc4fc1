/*
 * entry starts with the constructor's value and can be replaced later. HorizontalGroupWidget
 * observes it, so setting a new value redraws the bound cell. When the listener is null, clicks do
 * nothing.
 */
package horizontalgroup

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

/**
 * One entry of the horizontal group strip: a group, or the footer that opens the group search.
 */
class HorizontalGroupWidgetVM(
    override val id: String,
    entry: GroupListEntry,
    private val listener: HorizontalGroupWidgetListener?
) : WithEntityId {

    val entry = MutableLiveData(entry)

    fun onClick() {
        listener?.onWidgetClicked(this)
    }
}
