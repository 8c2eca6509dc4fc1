/*
 * Shows a conversation's members in a list, and tapping one opens that friend's account screen.
 * createArguments packs the members under the "MEMBERS" key, and onCreateView unpacks them from
 * the arguments into the adapter in one step.
 */
package uk.co.valroro.domain.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import actionbar.ActionBarSettings
import app.chat.view.FriendListAdapter
import app.menu.RecyclerFragment
import app.nav.AppNavigator
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.cvgnation.R

class ConversationMembersFragment : RecyclerFragment() {

    override fun getSpanCount(): Int {
        return 8
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_chat_members
    }

    /**
     * The position argument is unused; only the tapped friend is passed on.
     */
    private val membersAdapter = FriendListAdapter { friend, position ->
        openFriendProfile(friend)
    }

    private fun openFriendProfile(friend: Friend) {
        // The friend id is converted to Long and passed with the display name.
        AppNavigator.from(requireActivity()).startFriendAccountActivity(friend.id.toLong(), false, friend.displayName)
    }

    companion object {
        fun createArguments(members: List<Friend>): Bundle {
            val bundle = Bundle()
            // The key must match the one read in onCreateView.
            bundle.putParcelableArray("MEMBERS", members.toTypedArray())
            return bundle
        }
    }

    override fun createLayoutConfig(): ActionBarSettings? {
        return ActionBarSettings.createCloseWithTitle("Members")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Expects the arguments built by createArguments; each element is cast to a Friend.
        val members = requireArguments().getParcelableArray("MEMBERS")!!.map { it as Friend }
        val friends = members.toList()

        // Wrapping the full list in EndlessList.Ready hands every member to the adapter at once,
        // with no paging.
        membersAdapter.setList(EndlessList.Ready(friends))

        val recyclerView = recyclerView
        recyclerView?.adapter = membersAdapter

        return view
    }
}
