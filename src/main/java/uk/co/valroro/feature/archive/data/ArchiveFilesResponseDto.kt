/*
 * Response body carrying a page of archive files plus pagination metadata; either may be null.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class ArchiveFilesResponseDto(
    @SerializedName("files")
    val files: List<ArchiveItemDto>? = null,

    @SerializedName("meta")
    val meta: MetaPaginationDto? = null
)
