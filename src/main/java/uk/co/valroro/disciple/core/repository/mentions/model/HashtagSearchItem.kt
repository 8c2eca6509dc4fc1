/*
 * A hashtag search result with its count, text and an optional thumbnail URL.
 */
package uk.co.valroro.disciple.core.repository.mentions.model

data class HashtagSearchItem(
        val count: Long,
        val text: String,
        val thumbnailUrl: String?
)
