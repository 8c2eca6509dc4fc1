/*
 * A card that shows a title, an optional see-all link and a member list driven by a
 * MembersWidgetViewModel. bind detaches from any earlier view model, hands the lifecycle owner to
 * the adapter and observes the new model's members LiveData. Each emission goes through
 * setMembers, which fills the title, toggles see-all and passes the members to the adapter. Avatar
 * and see-all clicks are forwarded to whichever view model is bound, and they are dropped while
 * none is.
 */
package uk.co.valroro.widgets.wall.members

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelBinder
import app.wall2.MembersAdapter
import app.wall2.MembersClickListener
import app.wall2.MembersData
import app.wall2.MembersWidgetViewModel
import app.wall2.OpenMembersData
import avatar.AvatarWidgetViewModel
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.theme.widget.text.DTextView
import app.util.TextStyler

class MembersCardWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), ViewModelBinder<MembersWidgetViewModel> {
    override var vm: MembersWidgetViewModel? = null
    private val adapter: MembersAdapter
    /**
     * A single observer instance is kept so that unsubscribe removes exactly the observer that
     * bind registered.
     */
    private val membersObserver = Observer<MembersData> {
        setMembers(it)
    }

    init {
        adapter = MembersAdapter(object : MembersClickListener {
            override fun onMemberAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
                vm?.onAvatarClicked(avatarWidgetVm)
            }

            override fun onSeeAllClicked(id: String?, type: MembersFragment.ListType) {
                vm?.onMembersEvent(OpenMembersData(id, findViewById<DTextView>(R.id.title)!!.text.toString(), type))
            }
        })
        LayoutInflater.from(context).inflate(R.layout.wall_widget_members_card, this, true)
        // This lookup only works after the inflate above, because the list view exists only once
        // the layout is inflated.
        findViewById<RecyclerView>(R.id.membersList)!!.adapter = adapter
    }

    override fun bind(owner: LifecycleOwner, vm: MembersWidgetViewModel) {
        // Unsubscribing first stops a reused card from still receiving members from its previous
        // view model.
        unsubscribe()
        adapter.lifecycleOwner = owner
        // Rows are rebound so they pick up the new lifecycle owner.
        adapter.notifyDataSetChanged()
        this.vm = vm
        vm.membersLiveData?.observe(owner, membersObserver)
    }

    override fun unsubscribe() {
        vm?.membersLiveData?.removeObserver(membersObserver)
        vm = null
    }

    fun setMembers(data: MembersData) {
        findViewById<DTextView>(R.id.title)!!.text = context.getString(data.titleRes, data.formattedMembersCount)
        findViewById<DTextView>(R.id.seeAll)!!.visibility = if (data.seeAllButtonVisible) View.VISIBLE else View.GONE
        adapter.setMembers(data.members)
        // The listener is replaced on every update so it uses the latest id and type, and the
        // title text is read at click time.
        findViewById<DTextView>(R.id.seeAll)!!.setOnClickListener {
            vm?.onMembersEvent(OpenMembersData(data.id, findViewById<DTextView>(R.id.title)!!.text.toString(), data.type))
        }
    }

    fun setSeeAllTextColor(colorAttr: Int) {
        TextStyler.applyTextColor(findViewById<DTextView>(R.id.seeAll)!!, colorAttr)
    }

    fun setTitleTextColor(colorAttr: Int) {
        TextStyler.applyTextColor(findViewById<DTextView>(R.id.title)!!, colorAttr)
    }

    fun setUsernameColor(colorAttr: Int) {
        with(adapter) {
            // The colour attribute is stored in memberCount, and all rows are rebound.
            memberCount = colorAttr
            notifyDataSetChanged()
        }
    }
}
