/*
 * Internal asset categories, of which only image and video carry a server asset type and the rest
 * hold null.
 */
package uk.co.valroro.disciple.core.repository.music.model.value

enum class AssetTypeInternal(val serverAssetType: String?) {
  IMAGE_ASSET("image"),
  VIDEO_ASSET("video"),
  AUDIO_ASSET(null),
  NO_ASSET(null),
  UNKNOWN_ASSET(null)
}
