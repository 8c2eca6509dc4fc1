/*
 * Closed set of row kinds for the listing screens, and each one takes its entity id from a field
 * of the data it wraps.
 */
package app.listing

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.feature.archive.domain.ArchiveItem

sealed class ListElement(override val id: String) : WithEntityId {
    /**
     * Header, action and see-all elements use their title as their id, so two rows with the same
     * title share one id.
     */
    class HeaderElement(val title: String, val subtitle: String? = null): ListElement(title)
    class GroupElement(val group: Group) : ListElement(group.id)
    /**
     * A hashtag's text is its id, which also matches how HashtagFollowingAdapter finds items to
     * remove.
     */
    class HashtagElement(val hashtagItem: HashtagItem) : ListElement(hashtagItem.text)
    class FriendElement(val friend: Friend) : ListElement(friend.id)
    class ArchiveElement(val archiveItem: ArchiveItem) : ListElement(archiveItem.id)
    class ActionElement(val title: String, val enabled: Boolean) : ListElement(title)
    class SeeAllElement(val title: String, val enabled: Boolean) : ListElement(title)
}
