package uk.co.valroro.feature.archive.data

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so a payload missing any key still parses. The
 * image field nests the same type, which the mapper follows recursively.
 */
data class ArchiveImageDto(
    @c_2("id") val id: Long? = null,
    @c_2("hide_published_date") val hidePublishedDate: Boolean? = null,
    @c_2("versions") val versions: Map<String, ArchiveImageVersionDto>? = null,
    @c_2("file_url") val fileUrl: String? = null,
    @c_2("duration") val duration: Int? = null,
    @c_2("image") val image: ArchiveImageDto? = null,
    @c_2("title") val title: String? = null,
    @c_2("summary") val summary: String? = null,
    @c_2("published_at") val publishedAt: DateTime? = null,
    @c_2("display_url") val displayUrl: String? = null,
    @c_2("check_for_ad") val checkForAd: Boolean? = null
)
