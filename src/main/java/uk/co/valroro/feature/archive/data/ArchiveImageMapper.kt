/*
 * Converts nullable archive image records into PostImage values and yields null for any record
 * without an id. map fills defaults for missing flags, maps the nested image recursively, and
 * builds the version table through convertImageVersions, which keeps only the versions that
 * convertImageVersion accepts.
 */
package uk.co.valroro.feature.archive.data

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage

class ArchiveImageMapper {


    /**
     * A null or blank base URL rejects the version. Other missing fields fall back to empty
     * strings or zero.
     */
    private fun convertImageVersion(dto: ArchiveImageVersionDto): ImageVersion2? {
        return dto.baseUrl?.takeIf { !it.isBlank() }?.let {
            ImageVersion2(
                baseUrl = it,
                thumbnailUrl = dto.thumbnailUrl ?: "",
                extension = dto.extension ?: "",
                mimeType = dto.mimeType ?: "",
                width = dto.width ?: 0,
                height = dto.height ?: 0
            )
        }
    }

    private fun convertImageVersions(
        id: Long,
        dto: ArchiveImageDto
    ): ImageFromApi {
        val dtoVersions: Map<String, ArchiveImageVersionDto> = dto.versions ?: mapOf()
        // Versions that convert to null are dropped and the remaining keys are kept. For example,
        // {large: base_url "", small: base_url "s.jpg"} yields only small.
        val subVersions =
            dtoVersions
                .mapNotNull { entry: Map.Entry<String, ArchiveImageVersionDto> ->
                    convertImageVersion(
                        entry.value
                    )?.let { entry.key to it }
                }
                .toMap()
        return ImageFromApi(
            id.toString(),
            ImageVersions2(
                subVersions
            )
        )
    }

    fun map(dto: ArchiveImageDto?): PostImage? {
        if (dto == null) {
            return null
        }

        // A null id falls through to the elvis branch and returns null. The nested image follows
        // the same rule, so a nested record without an id becomes a null image while the outer
        // record still maps.
        dto.id?.let { id ->
            return PostImage(
                id = dto.id!!,
                hidePublishedDate = dto.hidePublishedDate ?: false,
                imageFromApi = convertImageVersions(id, dto),
                fileUrl = dto.fileUrl,
                duration = dto.duration,
                image = map(dto.image),
                displayUrl = dto.displayUrl,
                title = dto.title,
                summary = dto.summary,
                publishedAt = dto.publishedAt,
                checkForAd = dto.checkForAd ?: false
            )
        } ?: return null
    }
}
