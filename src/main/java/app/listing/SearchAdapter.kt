/*
 * Shows one combined search result list mixing groups, hashtags, members, articles and header
 * rows, two of which run the see-all callbacks when tapped. getItemLayout maps each ListElement
 * subtype to its own layout id, and that same id serves as the view type: createCustomViewHolder
 * matches it to pick the holder and callback, and inflateCustomItemLayout inflates it directly.
 */
package app.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.feature.archive.domain.ArchiveItem

class SearchAdapter(
    private val hashtagClick: (HashtagItem) -> Unit,
    private val groupClick: (Group) -> Unit,
    private val memberClick: (Friend) -> Unit,
    private val articleClick: (ArchiveItem) -> Unit,
    private val seeAllMembersClick: () -> Unit,
    private val seeAllArticlesClick: () -> Unit
) : SectionedEndlessListAdapter<ListElement, Void>(
    itemLayout = R.layout.item_search_header,
    loaderLayout = R.layout.shimmer_item_friends_and_followings,
    emptyLayout = R.layout.item_search_hashtag
) {
    private val groupLayout = R.layout.item_search_group
    private val hashtagLayout = R.layout.item_search_hashtag
    private val memberLayout = R.layout.item_search_member
    private val articleLayout = R.layout.item_search_article
    private val headerLayout = R.layout.item_search_header
    private val headerMembersLayout = R.layout.item_search_header_members
    private val headerArticlesLayout = R.layout.item_search_header_articles

    /**
     * Each layout id pairs with one holder and one callback: ActionViewHolder gets
     * seeAllMembersClick and SeeAllViewHolder gets seeAllArticlesClick. Any id not listed,
     * including the plain header, gets a LabelViewHolder.
     */
    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ListElement, Void> = when (viewType) {
        groupLayout -> GroupViewHolder(view, groupClick)
        hashtagLayout -> HashtagElementViewHolder(view, hashtagClick)
        memberLayout -> FriendViewHolder(view, memberClick)
        headerMembersLayout -> ActionViewHolder(view, seeAllMembersClick)
        headerArticlesLayout -> SeeAllViewHolder(view, seeAllArticlesClick)
        articleLayout -> ArticleViewHolder(view, articleClick)
        else -> LabelViewHolder(view)
    }

    /**
     * The subtypes are checked with is, so branch order does not change the result; every id
     * returned here has its own branch in createCustomViewHolder except headerLayout, which
     * reaches the else branch there.
     */
    override fun getItemLayout(position: Int): Int = when (items[position]) {
        is ListElement.GroupElement -> groupLayout
        is ListElement.HashtagElement -> hashtagLayout
        is ListElement.FriendElement -> memberLayout
        is ListElement.ActionElement -> headerMembersLayout
        is ListElement.SeeAllElement -> headerArticlesLayout
        is ListElement.ArchiveElement -> articleLayout
        else -> headerLayout
    }

    /**
     * attachToRoot is false, so the view comes back unattached and the parent only supplies its
     * layout parameters.
     */
    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View =
            LayoutInflater.from(context).inflate(viewType, parent, false)
}
