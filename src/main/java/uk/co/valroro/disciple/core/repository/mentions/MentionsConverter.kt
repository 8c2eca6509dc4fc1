/*
 * Maps one hashtag search DTO from the service layer into the repository's HashtagSearchItem,
 * copying count, text and thumbnail URL unchanged.
 */
package uk.co.valroro.disciple.core.repository.mentions

import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.HashtagSearchItemDto

object MentionsConverter {
    fun covnertHashtag(entry: HashtagSearchItemDto): HashtagSearchItem {
        return HashtagSearchItem(
                entry.count,
                entry.text,
                entry.thumbnailUrl
        )
    }
}
