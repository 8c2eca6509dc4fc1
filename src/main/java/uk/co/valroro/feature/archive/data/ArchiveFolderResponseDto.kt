/*
 * Response body wrapping one archive folder, which may be null.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName

data class ArchiveFolderResponseDto(
    @SerializedName("folder")
    val folder: ArchiveItemDto? = null
)
