/*
 * Binds one friend row (avatar, name and an add/remove icon) and toggles that friend in a
 * selection list shared with the adapter that created it. Binding records the friend and sets the
 * icon from list membership, matched by id. A click on the root view then adds or removes the
 * friend, flips the icon and reports the change.
 */
package app.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.clicks.binder
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The selectedItems list is owned by the adapter and shared by all its holders, so a change made
 * here is seen by every other row and by the adapter.
 */
class FriendViewHolder (
    rootView : View,
    val onItemClick: (Friend, Int) -> Unit,
    private val selectedItems: ArrayList<Friend>
) : BaseEndlessListViewHolder2<Friend, Void>(rootView) {

    private var selectedFriend: Friend? = null
    /**
     * Looked up once, on first use. The !! throws if the layout has no view with this id.
     */
    private val avatarView by lazy { itemView.findViewById<ImageView>(R.id.avatar)!! }
    private val nameView by lazy { itemView.findViewById<TextView>(R.id.name)!! }
    private val selectView by lazy { itemView.findViewById<ImageView>(R.id.select)!! }

    override fun bindCustomView(entity: Friend, payload: Void?) {
        bindFriend(entity, payload)
    }

    fun bindFriend(friend : Friend, payload: Void?) {
        this.selectedFriend = friend
        val avatar = friend.avatar
        ImageLoader.loadApiImage(avatar, this.avatarView)
        nameView.text = friend.displayName
        // The icon is recomputed on every bind so a recycled row shows the state of its new friend
        // rather than the previous one.
        selectView.setImageResource(
            if(isSelected()){
                R.drawable.ic_baseline_cancel_24px
            }else{
                R.drawable.icon_friend_add
            }
        )
    }

    init {
        rootView binder {
            // The click listener is set up in init, before any bind, so a tap with no friend bound
            // yet is ignored.
            if(getFriend()==null) return@binder
            val item = getFriend()!!
            // Toggles the selection; the callback gets 3 on removal and 2 on addition
            if(isSelected()){
                removeFromSelected()
                selectView.setImageResource(R.drawable.icon_friend_add)
                onItemClick.invoke(item, 3)
            }else {
                selectedItems.add(item)
                selectView.setImageResource(R.drawable.ic_baseline_cancel_24px)
                onItemClick.invoke(item, 2)
            }
        }
    }

    fun getFriend(): Friend? {
        return selectedFriend
    }

    private fun isSelected(): Boolean {
        // Compared by id, not by object, so a new Friend instance with the same id counts as
        // selected.
        return selectedItems.any{it.id == selectedFriend?.id}
    }

    private fun removeFromSelected() {
        selectedItems.firstOrNull { it.id == selectedFriend?.id }?.let {
            selectedItems.remove(it)
        }
    }
}
