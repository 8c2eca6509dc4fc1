/*
 * Describes one archive entry read from JSON through the Gson field names, plus a "downloaded"
 * folder built locally. Images come from the file first and then the metadata cover, and duration
 * and URL use similar fallbacks. The download flags and the redirect URL can change after
 * creation, while the other fields are fixed. PremiumStatus reduces access rules to one plan.
 */
package uk.co.valroro.feature.archive.domain

import android.content.Context
import app.billing.SubscriptionPlan
import session.network.GsonExclude
import org.joda.time.DateTime
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.feature.archive.domain.ArchiveItemType.AUDIO
import uk.co.valroro.feature.archive.domain.ArchiveItemType.DOCUMENT
import uk.co.valroro.feature.archive.domain.ArchiveItemType.FOLDER
import uk.co.valroro.feature.archive.domain.ArchiveItemType.IMAGE
import uk.co.valroro.feature.archive.domain.ArchiveItemType.UNKNOWN
import uk.co.valroro.feature.archive.domain.ArchiveItemType.VIDEO
import java.util.concurrent.TimeUnit
import com.google.gson.annotations.SerializedName

data class ArchiveItem(
    @SerializedName("id")
    override val id: String,
    @GsonExclude
    @SerializedName("premium_status")
    val premiumStatus: PremiumStatus = PremiumStatus.Free,
    @SerializedName("name")
    val name: String,
    @SerializedName("file_type")
    val fileType: ArchiveItemType = ArchiveItemType.FOLDER,
    @SerializedName("file")
    val file: PostImage? = null,
    @SerializedName("meta")
    val meta: Metadata2? = null,
    @SerializedName("has_nested_folders")
    val hasNestedFolders: Boolean = false,
    @SerializedName("view_type")
    val viewType: ArchiveViewType = ArchiveViewType.LIST,
    @SerializedName("content_tags")
    val contentTags: List<String> = listOf(),
    @SerializedName("published_at")
    val publishedAt: DateTime? = null,
    @SerializedName("display_url")
    val displayUrl: String? = null,
    @SerializedName("is_being_downloaded")
    var isBeingDownloaded: Boolean = false,
    @SerializedName("is_downloaded")
    var isDownloaded: Boolean = false,
    @SerializedName("downloadable")
    val downloadable: Boolean = false,
    @SerializedName("redirected_url")
    var redirectedUrl: String? = null,
    @SerializedName("hide_names")
    val hideNames: Boolean = false
) : WithEntityId {

    /**
     * Computed once when the instance is built, using the order in getApiImage; true only when the
     * chosen image has a non-null versions object.
     */
    val hasImage = getApiImage()?.versions != null

    /**
     * Both the downloadable flag and one of four types are needed; VIDEO, LIVE_STREAM, ARTICLE and
     * UNKNOWN items return false even when downloadable is true.
     */
    fun canBeDownloaded(): Boolean {
        val type = fileType
        return downloadable && (type == DOCUMENT || type == AUDIO || type == FOLDER || type == IMAGE)
    }

    fun isDownloadArchiveFolder() = id == ID_DOWNLOAD

    /**
     * File images come first, then metadata cover images; duplicates are kept, and the list is
     * empty when both sources are null.
     */
    fun getAllImages(): List<ImageFromApi> {
        val coverImages = mutableListOf<ImageFromApi>()
        file?.getImagesFromApi()?.also {
            coverImages.addAll(it)
        }
        meta?.coverImage?.getImagesFromApi()?.also {
            coverImages.addAll(it)
        }
        return coverImages
    }

    /**
     * The file's own image wins if it has at least one version. Otherwise the file's nested image
     * is used, even when it yields null. The metadata cover applies only when file.image is null.
     */
    fun getApiImage(): ImageFromApi? {
        val imageFromApi = file?.imageFromApi
        return when {
            imageFromApi != null && !imageFromApi.versions.versions.isEmpty() -> {
                imageFromApi
            }
            file?.image != null -> {
                file.image?.imageFromApi
            }
            else -> meta?.coverImage?.imageFromApi
        }
    }

    fun getAudioDownloadFileName() = id

    /**
     * Metadata duration is read as milliseconds and truncated to whole seconds, so 90500 becomes
     * 90; the file's duration is used only when metadata has none, and 0 when neither exists.
     */
    fun getDuration() = (meta?.duration?.let { TimeUnit.MILLISECONDS.toSeconds(it.toLong()).toInt() }
        ?: file?.duration) ?: 0

    /**
     * A redirect URL, once set, overrides the file URL.
     */
    fun getFileUrl() = redirectedUrl ?: file?.fileUrl

    fun hasDuration() = fileType == VIDEO || fileType == AUDIO

    /**
     * Only Subscription counts as premium here; InAppPurchase items pass false.
     */
    fun toMusicAlbum() = MusicAlbum(id, name, fileType.value, file, meta, premiumStatus is PremiumStatus.Subscription)

    sealed class PremiumStatus {
        object Free : PremiumStatus()
        data class Subscription(val requiredPlans: List<SubscriptionPlan>) : PremiumStatus()
        data class InAppPurchase(val productName: String) : PremiumStatus()

        companion object {
            fun SubscriptionDefault(): PremiumStatus = PremiumStatus.Subscription(
                requiredPlans = listOf(SubscriptionPlan.premium)
            )
        }

        // Subscription yields its first required plan, or null when that list is empty; in-app
        // purchases fall back to the premium plan.
        fun getPlan() = when (this) {
            PremiumStatus.Free -> null
            is PremiumStatus.Subscription -> requiredPlans.firstOrNull()
            is PremiumStatus.InAppPurchase -> SubscriptionPlan.premium
        }

        fun isFree() = this is PremiumStatus.Free
    }

    companion object {
        /**
         * Sentinel id checked by isDownloadArchiveFolder.
         */
        const val ID_DOWNLOAD = "-4365"

        /**
         * The UNKNOWN type keeps this folder out of canBeDownloaded and hasDuration, and
         * hasNestedFolders marks it as holding children.
         */
        fun getDownloadArchiveItem(context: Context) = ArchiveItem(
            id = ID_DOWNLOAD,
            premiumStatus = PremiumStatus.Free,
            name = context.getString(R.string.downloaded),
            fileType = UNKNOWN,
            hasNestedFolders = true
        )
    }
}
