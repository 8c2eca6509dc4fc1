/*
 * Holds one music archive entry's image, media file and publishing details, with a default for
 * each value, and can nest another entry of the same type through image.
 */
package uk.co.valroro.disciple.core.service.music.dto

import org.joda.time.DateTime

class MusicArchiveImageDto(
    val id: Long = 0L,
    val hidePublishedDate: Boolean = false,
    val versions: Map<String, MusicImageVersionDto> = emptyMap(),
    val fileUrl: String? = null,
    val duration: Int? = null,
    val image: MusicArchiveImageDto? = null,
    val title: String? = null,
    val summary: String? = null,
    val publishedAt: DateTime? = null,
    val displayUrl: String? = null,
    val checkForAd: Boolean = false,
)
