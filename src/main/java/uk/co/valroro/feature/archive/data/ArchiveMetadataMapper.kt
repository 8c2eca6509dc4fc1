/*
 * Converts the nullable archive metadata DTO into the core Metadata2 value, copying text and
 * number fields directly and passing the three image fields to ArchiveImageMapper.
 */
package uk.co.valroro.feature.archive.data

import uk.co.valroro.disciple.core.kernel.model.value.Metadata2

class ArchiveMetadataMapper(
  private val archiveImageMapper: ArchiveImageMapper,
) {
  /**
   * Only the two link flags get a fallback: a missing flag becomes false, while other absent
   * values pass through as null.
   */
  fun map(meta: ArchiveMetadataDto) = Metadata2(
    title = meta.title,
    description = meta.description,
    releaseDate = meta.releaseDate,
    copyright = meta.copyright,
    type = meta.type,
    credits = meta.credits,
    coverImage = archiveImageMapper.map(meta.coverImage),
    secondaryImage = archiveImageMapper.map(meta.secondaryImage),
    thumbnail = archiveImageMapper.map(meta.thumbnail),
    duration = meta.duration,
    androidSpotifyUrl = meta.androidSpotifyUrl,
    androidAppleMusicUrl = meta.androidAppleMusicUrl,
    androidLinkUrl = meta.androidLinkUrl,
    linksAppearNative = meta.linksAppearNative ?: false,
    linksShareable = meta.linksShareable ?: false
  )
}
