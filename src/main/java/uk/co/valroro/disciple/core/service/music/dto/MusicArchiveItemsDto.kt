package uk.co.valroro.disciple.core.service.music.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * A page of music items; the response carries them under "folders", "files" or "albums", which
 * ArchiveItemsDtoInOut reads into archiveItems.
 */
class MusicArchiveItemsDto(
    val archiveItems: List<MusicArchiveItemDto>,
    val meta: MetaPaginationDto?
)
