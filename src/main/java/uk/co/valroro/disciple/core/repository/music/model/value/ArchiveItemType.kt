/*
 * Classifies archive items by the server's file type string and maps each kind to an internal
 * asset category, which supplies its server asset type.
 */
package uk.co.valroro.disciple.core.repository.music.model.value

import android.text.TextUtils

enum class ArchiveItemType(val assetTypeInternal: AssetTypeInternal) {
  IMAGE(AssetTypeInternal.IMAGE_ASSET),
  VIDEO(AssetTypeInternal.VIDEO_ASSET),
  LIVE_STREAM(AssetTypeInternal.VIDEO_ASSET),
  AUDIO(AssetTypeInternal.AUDIO_ASSET),
  FOLDER(AssetTypeInternal.NO_ASSET),
  DOCUMENT(AssetTypeInternal.NO_ASSET),
  UNKNOWN(AssetTypeInternal.UNKNOWN_ASSET),
  ARTICLE(AssetTypeInternal.NO_ASSET),
  ;

  val serverAssetType: String?
    get() = assetTypeInternal.serverAssetType

  companion object {

    fun fromServerFileType(fileType: String?): ArchiveItemType {
      // A null or empty file type counts as a folder, so a missing type never yields UNKNOWN.
      if (TextUtils.isEmpty(fileType)) return FOLDER

      // Matching is case-sensitive: any string not listed here, such as "image", becomes UNKNOWN.
      return when (fileType) {
        "Image" -> IMAGE
        "Video" -> VIDEO
        "Track" -> AUDIO
        "Document" -> DOCUMENT
        "Article" -> ARTICLE
        else -> UNKNOWN
      }
    }
  }
}
