/*
 * Holds what one media page needs; its data class equality is what MediaItem compares.
 */
package so

import uk.co.valroro.disciple.core.repository.posts.PostMediaType

data class MediaItemData(
    val mediaUrl: String,
    val isSubscriberChannel: Boolean,
    val mediaType: PostMediaType
)
