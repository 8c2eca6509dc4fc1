/*
 * Maps one hashtag DTO from the service onto the repository's HashtagItem model.
 */
package uk.co.valroro.disciple.core.repository.hashtags

import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchItemDto

object HashtagsConverter {
    fun covnertHashtag(entry: HashtagSearchItemDto): HashtagItem {
        // Copies count, text and thumbnailUrl by position, without validating or transforming
        // them.
        return HashtagItem(entry.count, entry.text, entry.thumbnailUrl)
    }
}
