/*
 * A list of track items, empty when the response gives none.
 */
package uk.co.valroro.disciple.core.service.music.dto

class MusicTracksDto(
    val tracks: List<MusicArchiveItemDto> = emptyList()
)
