/*
 * Response body carrying a page of archive folders plus pagination metadata, mirroring the files
 * response.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class ArchiveFoldersResponseDto(
    @SerializedName("folders")
    val folders: List<ArchiveItemDto>? = null,

    @SerializedName("meta")
    val meta: MetaPaginationDto? = null
)
