/*
 * Holds one archive image record as parsed from JSON by Gson. Each field is tied to its snake_case
 * key and is nullable, so an absent key leaves null.
 */
package uk.co.valroro.feature.archive.data

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

/**
 * The image field nests another record of the same shape, which ArchiveImageMapper.map converts
 * recursively. The versions map is keyed by version name.
 */
data class ArchiveImageDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("hide_published_date") val hidePublishedDate: Boolean? = null,
    @SerializedName("versions") val versions: Map<String, ArchiveImageVersionDto>? = null,
    @SerializedName("file_url") val fileUrl: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("image") val image: ArchiveImageDto? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("published_at") val publishedAt: DateTime? = null,
    @SerializedName("display_url") val displayUrl: String? = null,
    @SerializedName("check_for_ad") val checkForAd: Boolean? = null
)
