/*
 * Declares the mention lookups, each answering once with a list: hashtags matching text, and users
 * matching a display name for a post.
 */
package uk.co.valroro.disciple.core.repository.mentions

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import io.reactivex.Single

interface MentionsRepository {
    fun searchHashtags(text: String): Single<List<HashtagSearchItem>>

    fun searchUsers(displayName: String, postId: String): Single<List<Friend>>
}
