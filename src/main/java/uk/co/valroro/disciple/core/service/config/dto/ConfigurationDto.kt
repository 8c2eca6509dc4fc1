/*
 * Holds the app's configuration as a mutable object with one field per setting, filled in from
 * outside and left at null, false, zero or an empty collection for anything not supplied. Many
 * setters are private, so after construction those values can be changed only from inside the
 * class or by reflection. Nested objects are kept as raw fields, and computed properties flatten
 * them for callers. When the nested data is absent, those properties fall back to fixed values:
 * "0" for versions, 15 for the chat heartbeat and an empty string for stream URLs.
 */
package uk.co.valroro.disciple.core.service.config.dto

import android.graphics.Color
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.feature.configuration.data.ConfigDto

/**
 * This is the configuration which can be replaced with new configuration fetched from the network or json file.
 */
@Suppress("UNUSED", "UNUSED_PARAMETER", "FunctionName", "PropertyName", "SpellCheckingInspection")
open class ConfigurationDto {

    /**
     * Null when no distribution block is supplied; enterpriseUrl then gives null and
     * enterpriseVersion gives "0".
     */
    var enterpriseDistribution: EnterpriseDistribution? = null
    val enterpriseUrl: String?
        get() = enterpriseDistribution?.androidInstallUrl

    val enterpriseVersion: String
        get() { return enterpriseDistribution?.androidInstallVersion ?: "0" }

    /**
     * Defaults to a new ConfigDto.Iap rather than null, unlike the other nested settings.
     */
    var iap = ConfigDto.Iap()

    var minSupportedVersion: ConfigDto.MinSupportedVersion? = null

    var products: ConfigDto.Products? = null

    /**
     * Declared open so a subclass can override how this setting is stored or read.
     */
    open var pubnub: ConfigDto.Pubnub? = null

    val colors: MutableMap<String, String> = HashMap()

    /**
     * Parses each colour string into an ARGB Int, so "primary" -> "#FF0000" becomes ("primary",
     * -65536). List order follows HashMap iteration and is unspecified, and an empty map gives an
     * empty list. Color.parseColor throws IllegalArgumentException on a string it cannot read.
     */
    fun getColoursAsList(): List<Pair<String, Int>> {
        val coloursList = ArrayList<Pair<String, Int>>()

        if (colors.isNotEmpty()) {
            for ((key, value) in colors) {
                coloursList.add(Pair(key, Color.parseColor(value)))
            }
        }

        return coloursList
    }

    /**
     * The reference is read-only and starts empty, but anyone holding the list can still change
     * its contents.
     */
    val navigation: MutableList<SectionDto> = ArrayList()

    var homeNavigationItem: SectionDto? = null
        private set

    /**
     * Private; callers reach its url and id through analyticsUrl and analyticsAppId, which are
     * null when it is absent.
     */
    private var analytics: Analytics? = null

    var legal: LegalDto? = null
        private set

    var hashtags: HashTags? = null

    /**
     * These flags default to false, and their private setters make them read-only to outside code.
     */
    var premiumAuthorisationEnabled: Boolean = false
        private set

    var subscriptionsEnabled: Boolean = false
        private set

    var maxChatUsers: Int = 0
        private set

    var storeUrl: String? = null

    var facebookUrl: String? = null

    var twitterUrl: String? = null

    var soundcloudUrl: String? = null
        private set

    var instagramUrl: String? = null

    var spotifyUrl: String? = null
        private set

    var artistShortName: String? = null
        private set

    var artistLongName:  String? = null
        private set

    /**
     * Exposed read-only as groupsDashboardImage.
     */
    private var magazineImage: CommonImageVersionsDto? = null

    /**
     * Both are private: livestreamingUrls is read only through getHdForId and toString, and
     * livestreamChat through heartbeatInterval and toString.
     */
    private var livestreamingUrls: LiveStreamingUrls? = null
    private var livestreamChat: ConfigDto.LivestreamChat? = null

    var livestreamPremiumRequired: Boolean = false
        private set
    var livestream: Livestream? = null

    private val alwaysSendPnWhenLiveStreaming: Boolean = true

    var youtubeUrl: String? = null

    var urlIcons: UrlIconsDto? = null

    var gifUploadEnabled: Boolean = false
        private set

    var stickerPacksEnabled: Boolean = false
        private set

    var threadedCommentsEnabled: Boolean = false

    var emailConfirmationEnabled: Boolean = false
        private set
    /**
     * Function form of the same value; the property getter is getEmailConfirmationEnabled, so the
     * two names do not clash on the JVM.
     */
    fun isEmailConfirmationEnabled(): Boolean { return emailConfirmationEnabled }

    var emailNotificationsEnabled: Boolean = false
        private set
    fun isEmailNotificationEnabled() : Boolean { return emailNotificationsEnabled }

    var loginUsingMagicLinks: Boolean = false
        private set

    /**
     * Flag to enable to searching in Archive Tab
     */
    var archiveSearchEnabled: Boolean = false
        private set

    /**
     * Flag to enable the friends messaging functionality
     */
    var friendsMessagingEnabled: Boolean = false
        private set

    var newMembersInActivityFeed: Boolean = false
        private set

    /**
     * Returns newMembersInActivityFeed under a function name.
     */
    fun areNewMembersInActivityFeedEnabled(): Boolean = newMembersInActivityFeed

    /**
     * Flag to enable the invitation link feature on the profile/"more" screen
     */
    var invitationLinkMoreMenuEnabled: Boolean = false
        private set

    /**
     * Flag to enable the invitation link feature on the activity feed screen
     */
    var invitationLinkActivityFeedEnabled: Boolean = false
        private set

    /**
     * Flag to allow registration by invitation only
     */
    var registrationInvitationOnly: Boolean = false
        private set

    /**
     * Regular check interval for updating the location
     */
    var locationCheckInterval: Long = 0
        private set

    val analyticsUrl: String? get() = analytics?.url
    val analyticsAppId: String? get() = analytics?.id

    /**
     * Analytics and HashTags are inner classes, so each instance holds a reference to an enclosing
     * ConfigurationDto.
     */
    inner class Analytics {
        var url: String = ""
        val id: String = ""

        /**
         * Prints only the url, which is what the analytics entry in the outer toString shows.
         */
        override fun toString(): String {
            return url
        }
    }

    inner class HashTags {
        var enabled: Boolean = false
    }

    class Livestream {
        var holdingMessage: String? = null
    }

    class EnterpriseDistribution {
        var androidInstallUrl: String? = null
        var androidInstallVersion: String? = null
    }

    val groupsDashboardImage: CommonImageVersionsDto? get() = magazineImage

    /**
     * A null streamId is passed on as an empty string. A missing livestreamingUrls or a null
     * lookup result both come back as "".
     */
    fun getHdForId(streamId: String?) = livestreamingUrls?.getHdForId(streamId ?: "") ?: ""

    val heartbeatInterval: Int
        get() {
            // Falls back to 15 whenever the safe-call chain gives null, for example when no
            // livestreamChat was supplied.
            return livestreamChat?.heartbeatInterval ?: DEFAULT_LIVESTREAMCHAT_HEARTBEAT_INTERVAL
        }

    val liveStreamHoldingMessage: String?
        get() {
            // Yields the holding message, or null when either livestream or its message is absent.
            return if (livestream?.holdingMessage != null) livestream?.holdingMessage else null
        }

    /**
     * False unless a hashtags block is present with enabled set to true.
     */
    val areHashtagsEnabled: Boolean get() { return hashtags?.enabled ?: false }

    /**
     * Missing version data reads as "0", the same fallback enterpriseVersion uses.
     */
    val minSupportedAndroidVersion: String get() { return minSupportedVersion?.android ?: "0" }

    override fun toString(): String {
        // Includes private fields such as analytics, livestreamingUrls and magazineImage that have
        // no public getter. It reports hashTagsEnabled with the same false fallback as
        // areHashtagsEnabled.
        return "Configuration{" +
                "enterpriseUrl=" + enterpriseUrl + "" +
                "enterpriseVersion=" + enterpriseVersion + "" +
                "iap=" + iap +
                ", youtubeUrl='" + youtubeUrl + '\''.toString() +
                ", storeUrl='" + storeUrl + '\''.toString() +
                ", facebookUrl='" + facebookUrl + '\''.toString() +
                ", twitterUrl='" + twitterUrl + '\''.toString() +
                ", soundcloudUrl='" + soundcloudUrl + '\''.toString() +
                ", instagramUrl='" + instagramUrl + '\''.toString() +
                ", spotifyUrl='" + spotifyUrl + '\''.toString() +
                ", artistShortName='" + artistShortName + '\''.toString() +
                ", artistLongName='" + artistLongName + '\''.toString() +
                ", products=" + products +
                ", minSupportedVersion=" + minSupportedVersion +
                ", premiumAuthorisationEnabled=" + premiumAuthorisationEnabled +
                ", subscriptionsEnabled=" + subscriptionsEnabled +
                ", maxChatUsers=" + maxChatUsers +
                ", pubnub=" + pubnub +
                ", livestreamingUrls=" + livestreamingUrls +
                ", magazineImage=" + magazineImage +
                ", livestreamChat=" + livestreamChat +
                ", livestreamPremiumRequired" + livestreamPremiumRequired +
                ", livestream=" + livestream +
                ", alwaysSendPnWhenLiveStreaming=" + alwaysSendPnWhenLiveStreaming +
                ", gifUploadEnabled=" + gifUploadEnabled +
                ", stickerPacksEnabled=" + stickerPacksEnabled +
                ", emailConfirmationEnabled=" + emailConfirmationEnabled +
                ", hashTagsEnabled=" + (hashtags?.enabled ?: false) +
                ", analytics=" + analytics +
                '}'.toString()
    }

    companion object {
        /**
         * Heartbeat returned by heartbeatInterval when no chat value is configured.
         */
        private const val DEFAULT_LIVESTREAMCHAT_HEARTBEAT_INTERVAL = 15
    }
}
