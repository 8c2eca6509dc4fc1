/*
 * Lists friends for starting a conversation and keeps the set the user has picked. Every
 * FriendViewHolder gets the same selectedFriends list, so row clicks edit it directly and the
 * getters return its current contents.
 */
package app.chat.view

import android.annotation.SuppressLint
import android.view.View
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class NewConversationAdapter(val onMessageClick: (Friend, Int) -> Unit) :
    SectionedEndlessListAdapter<Friend, Void>(
        R.layout.empty_list_generic,
        0,
        R.layout.empty_list_element_blank,
        0,
        arrayListOf(),
        R.layout.item_new_conversation_member
    ) {

    private val selectedFriends: ArrayList<Friend> = ArrayList()

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<Friend, Void> {
        return FriendViewHolder(view, onMessageClick, selectedFriends)
    }

    fun getSelectedFriendIds(): List<Long> {
        return selectedFriends.map { it.id.toLong() }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the rows.
     */
    fun getSelectedFriends(): ArrayList<Friend> {
        return selectedFriends
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeFriend(friend: Friend) {
        selectedFriends.firstOrNull { it.id == friend.id }?.let {
            selectedFriends.remove(it)
        }
        // A full refresh rebinds every visible row so its icon matches the list again.
        notifyDataSetChanged()
    }
}
