package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a response missing any key still deserializes. Only some fields
 * are copied by ArchiveMetadataMapper; upc, isrc, artistsNames, artwork and the images block are
 * carried here but dropped when mapping to Metadata2.
 */
data class ArchiveMetadataDto(
  @SerializedName("title") val title: String? = null,
  @SerializedName("description") val description: String? = null,
  @SerializedName("upc") val upc: String? = null,
  @SerializedName("isrc") val isrc: String? = null,
  @SerializedName("artists_names") val artistsNames: List<String>? = null,
  @SerializedName("release_date") val releaseDate: String? = null,
  @SerializedName("copyright") val copyright: String? = null,
  @SerializedName("type") val type: String? = null,
  @SerializedName("credits") val credits: String? = null,
  @SerializedName("cover_image") val coverImage: ArchiveImageDto? = null,
  @SerializedName("secondary_image") val secondaryImage: ArchiveImageDto? = null,
  @SerializedName("images") val archiveMetaImagesDto: ArchiveMetaImagesDto? = null,
  @SerializedName("thumbnail") val thumbnail: ArchiveImageDto? = null,
  @SerializedName("artwork") val artwork: List<ArchiveImageDto>? = null,
  @SerializedName("duration") val duration: Int? = null,
  @SerializedName("android_spotify_url") val androidSpotifyUrl: String? = null,
  @SerializedName("android_apple_music_url") val androidAppleMusicUrl: String? = null,
  @SerializedName("android_link_url") val androidLinkUrl: String? = null,
  @SerializedName("links_appear_native") val linksAppearNative: Boolean? = null,
  @SerializedName("links_shareable") val linksShareable: Boolean? = null,
)
