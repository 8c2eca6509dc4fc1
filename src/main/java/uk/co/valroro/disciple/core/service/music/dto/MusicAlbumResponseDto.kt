/*
 * Holds the single album a response returns, as one MusicArchiveItemDto.
 */
package uk.co.valroro.disciple.core.service.music.dto

class MusicAlbumResponseDto(
    val album: MusicArchiveItemDto
)
