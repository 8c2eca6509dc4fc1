/*
 * Holds the archive metadata JSON as Gson reads it, with each key bound through the aliased
 * SerializedName annotation. Every property is nullable and defaults to null, so a key absent from
 * the payload stays null instead of causing an error. ArchiveMetadataMapper then turns this shape
 * into the core Metadata2 model.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which lets
 * Gson create the object while keeping the null defaults.
 */
data class ArchiveMetadataDto(
  @JsonName("title") val title: String? = null,
  @JsonName("description") val description: String? = null,
  @JsonName("upc") val upc: String? = null,
  @JsonName("isrc") val isrc: String? = null,
  @JsonName("artists_names") val artistsNames: List<String>? = null,
  @JsonName("release_date") val releaseDate: String? = null,
  @JsonName("copyright") val copyright: String? = null,
  @JsonName("type") val type: String? = null,
  @JsonName("credits") val credits: String? = null,
  @JsonName("cover_image") val coverImage: ArchiveImageDto? = null,
  @JsonName("secondary_image") val secondaryImage: ArchiveImageDto? = null,
  @JsonName("images") val archiveMetaImagesDto: ArchiveMetaImagesDto? = null,
  @JsonName("thumbnail") val thumbnail: ArchiveImageDto? = null,
  @JsonName("artwork") val artwork: List<ArchiveImageDto>? = null,
  @JsonName("duration") val duration: Int? = null,
  @JsonName("android_spotify_url") val androidSpotifyUrl: String? = null,
  @JsonName("android_apple_music_url") val androidAppleMusicUrl: String? = null,
  @JsonName("android_link_url") val androidLinkUrl: String? = null,
  @JsonName("links_appear_native") val linksAppearNative: Boolean? = null,
  @JsonName("links_shareable") val linksShareable: Boolean? = null,
)
