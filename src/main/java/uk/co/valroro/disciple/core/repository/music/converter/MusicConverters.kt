/*
 * Maps music archive DTOs from the service layer into the MusicAlbum entity and its kernel value
 * types. convertArchiveItem is the public entry point: it converts the item's file with
 * convertPostImage and its metadata with convertMeta, which in turn converts the cover, secondary
 * and thumbnail images with convertPostImage. Each image conversion also builds an ImageFromApi
 * from the same DTO, turning each keyed version into an ImageVersion2. A null input at any level
 * gives a null output.
 */
package uk.co.valroro.disciple.core.repository.music.converter

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveImageDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemDto
import uk.co.valroro.disciple.core.service.music.dto.MusicImageVersionDto
import uk.co.valroro.disciple.core.service.music.dto.MusicMetadataDto

class MusicConverters {
    companion object {
        /**
         * The version map keeps the DTO's keys, and because they come from a map, associate never
         * sees a duplicate key.
         */
        private fun convertImageVersions(value: MusicArchiveImageDto): ImageFromApi =
            ImageFromApi(
                value.id.toString(),
                ImageVersions2(
                    value.versions.entries.associate { entry ->
                        convertImageVersion(entry)
                    }
                )
            )

        private fun convertMeta(value: MusicMetadataDto?): Metadata2? {
            return value?.let {
                Metadata2(
                    it.title,
                    it.description,
                    it.releaseDate,
                    it.copyright,
                    it.type,
                    it.credits,
                    convertPostImage(it.coverImage),
                    convertPostImage(value.secondaryImage),
                    convertPostImage(value.thumbnail),
                    value.duration,
                    value.androidSpotifyUrl,
                    value.androidAppleMusicUrl,
                    value.androidLinkUrl,
                    value.linksAppearNative,
                    value.linksShareable
                )
            }
        }

        /**
         * Returns null for a null item; otherwise the numeric album id is turned into a string.
         */
        fun convertArchiveItem(value: MusicArchiveItemDto?): MusicAlbum? {
            return value?.let {
                MusicAlbum(
                    value.id.toString(),
                    value.name,
                    value.fileType,
                    convertPostImage(it.file),
                    convertMeta(it.meta),
                    value.premiumOnly
                )
            }
        }

        private fun convertPostImage(value: MusicArchiveImageDto?): PostImage? {
            // Recurses into the nested image field, so a chain of images is converted until one
            // has no image.
            return value?.let {
                PostImage(
                    value.id,
                    value.hidePublishedDate,
                    convertImageVersions(it),
                    value.fileUrl,
                    value.duration,
                    convertPostImage(value.image),
                    value.title,
                    value.summary,
                    value.publishedAt,
                    value.displayUrl,
                    value.checkForAd
                )
            }
        }

        /**
         * Missing DTO fields become empty strings and a width or height of zero, so ImageVersion2
         * never receives null.
         */
        fun convertImageVersion(value: MusicImageVersionDto) =
            ImageVersion2(
                value.baseUrl ?: "",
                value.thumbnailUrl ?: "",
                value.extension ?: "",
                value.mimeType ?: "",
                value.width ?: 0,
                value.height ?: 0
            )

        /**
         * Keeps the entry's key next to the converted version so the pair can feed associate.
         */
        fun convertImageVersion(entry: Map.Entry<String, MusicImageVersionDto>): Pair<String, ImageVersion2> =
            Pair(entry.key, convertImageVersion(entry.value))
    }
}
