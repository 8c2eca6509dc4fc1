/*
 * WallEndlessList is the endless-scrolling adapter for wall entries. getItemViewType maps each
 * WallEntry subtype to a numeric view type, and createItemViewHolder builds the matching widget or
 * presenter for that number, so the two tables must stay in step. The diff comparator decides
 * which rows count as the same during list updates. A shared idRelay receives entry ids: visible
 * presenters are bound to it on attach, and updateVisibleRange pushes ids of the current visible
 * span into it.
 */
package uk.co.valroro.domain.wall.adapter

import android.view.View
import android.view.ViewGroup
import app.wall3.HottestLatestView
import card.CardWidget
import recycler.ItemDiffComparator
import recycler.ListModel
import recycler.ListViewHolder
import app.feed.wall.InviteFeedPresenter
import app.feed.wall.MembersCardPresenter
import app.feed.wall.WallEntry
import app.feed.wall.WidgetViewHolder
import info.InfoWidget
import invite.InviteFeedWidget
import items.NothingHereView
import app.profile.AccountHeaderFieldsView
import app.profile.AccountHeaderView
import profile.ProfileWidget
import promo.PromoWidget
import membership.requests.RequestsView
import relay.ActionRelay
import uk.co.valroro.feature.analytics.InviteTracker
import uk.co.valroro.widgets.list.BasicEndlessVMWrapList
import uk.co.valroro.widgets.wall.group.HorizontalGroupListView
import uk.co.valroro.widgets.wall.members.MembersCardWidget
import wall.WallWidget

class WallEndlessList(private val inviteTracker: InviteTracker): BasicEndlessVMWrapList<ListModel, WallEntry>(
        object: ItemDiffComparator<WallEntry> {
            /**
             * Rows match only when the widget id and the promoted state both agree. For example,
             * the same widget id going from not highlighted to highlighted counts as a different
             * item. Account header placeholders never match anything, so they are always replaced.
             */
            override fun areItemsTheSame(oldItemPosition: Int, oldItem: WallEntry,
                                         newItemPosition: Int, newItem: WallEntry) =
                    oldItem.getWidget().id == newItem.getWidget().id
                            && oldItem.isPromoted == newItem.isPromoted
                            && !newItem.isPlaceholder && !oldItem.isPlaceholder

            /**
             * Content equality ignores promotion and only compares widget ids, with placeholders
             * again never equal.
             */
            override fun areContentsTheSame(oldItemPosition: Int, oldItem: WallEntry,
                                            newItemPosition: Int, newItem: WallEntry) =
                    oldItem.getWidget().id == newItem.getWidget().id
                            && !newItem.isPlaceholder && !oldItem.isPlaceholder

            val WallEntry.isPlaceholder get() = this is WallEntry.AccountHeaderFieldsEntry
                    || this is WallEntry.AccountHeaderEntry
            val WallEntry.isPromoted get() = this is WallEntry.WallWidgetEntry && wallWidget.isHighlighted()
        }
){
    // This single relay is shared by every bound presenter and by loadIdsInRange.
    private val idRelay = ActionRelay.create<String>()
    // Starting at (-1, -1) means the first real range reported always differs and triggers an
    // emission.
    private var visibleRange = Pair(-1, -1)

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
            when (viewType) {
                // WallWidgetEntry rows get a WallWidget driven by MembersCardPresenter, so they
                // take part in visible-id events.
                1 -> MembersCardPresenter(WallWidget(parent.context))
                2 -> InfoWidget(parent.context).toWrapped()
                3 -> HorizontalGroupListView(parent.context).toWrapped()
                4 -> NothingHereView(parent.context).toWrapped()
                5 -> InviteFeedPresenter(InviteFeedWidget(parent.context), inviteTracker)
                6 -> AccountHeaderView(parent.context).toWrapped()
                7 -> AccountHeaderFieldsView(parent.context).toWrapped()
                8 -> CardWidget(parent.context).toWrapped()
                9 -> MembersCardWidget(parent.context).toWrapped()
                10 -> ProfileWidget(parent.context).toWrapped()
                11 -> PromoWidget(parent.context).toWrapped()
                // HottestLatestView is given full-width, wrap-height layout params before being
                // wrapped.
                12 -> HottestLatestView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }.toWrapped()
                13 -> RequestsView(parent.context).toWrapped()
                else -> WallWidget(parent.context).toWrapped()
            }

    private fun View.toWrapped() = ListViewHolder(this)

    // Presenters are bound to the relay on every attach, so each one re-subscribes whenever it
    // scrolls back into view.
    override fun onViewAttachedToWindow(holder: ListViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? MembersCardPresenter)?.bindVisibleEvent(idRelay)
        (holder as? InviteFeedPresenter)?.bindVisibleEvent(idRelay)
    }

    override fun onViewDetachedFromWindow(holder: ListViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder.itemView as? HorizontalGroupListView)?.saveLayoutState()
    }

    fun getItemAt(position: Int) = items.getOrNull(position) as WallEntry?

    // Emits the id of every entry between start and end, clamped to the list bounds.
    fun loadIdsInRange(start: Int, end: Int) {
        // Clamping example: start = -2, end = 10 with 4 items gives indices 0..3. With an empty
        // list last is -1, so nothing is emitted.
        val first = Math.max(start, 0)
        val last = Math.min(end, itemCount - 1)
        (first..last)
                .asSequence()
                .filter { it in start..end }
                .mapNotNull { getItemAt(it)?.id }
                .forEach { idRelay.accept(it) }
    }

    // Ids are only emitted when the range changes. Moving from (2,5) to (3,6) re-emits the ids at
    // 3..6, including the overlapping ones.
    fun updateVisibleRange(start: Int, end: Int) {
        if(visibleRange.first != start || visibleRange.second != end) {
            loadIdsInRange(start, end)
            visibleRange = Pair(start, end)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is WallEntry.HorizontalGroupListEntry -> 3
            is WallEntry.WallWidgetEntry -> 1
            is WallEntry.LoadingEntry -> 2
            is WallEntry.InviteWallEntry -> 5
            is WallEntry.AccountHeaderEntry -> 6
            is WallEntry.AccountHeaderFieldsEntry -> 7
            is WallEntry.EmailDigestWallEntry -> 8
            is WallEntry.MembersCardEntry -> 9
            is WallEntry.BadgesSectionEntry -> 10
            is WallEntry.GroupHeaderWallEntry -> 11
            is WallEntry.HottestLatestWallEntry -> 12
            is WallEntry.RequestMembershipWallEntry -> 13
        }
    }

    companion object

}
