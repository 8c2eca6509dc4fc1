/*
 * Describes the remote configuration payload as a Gson-mapped tree. ConfigDto holds top-level
 * flags, strings and numbers, and groups related settings into nested data classes that Gson fills
 * by matching each @SerializedName key. Every property is nullable with a null default, so a
 * missing or JSON-null key leaves the value null and callers must pick their own fallback. The
 * only logic is Pubnub.getChannelName, which joins the optional prefix with one configured channel
 * name. Livestream also exposes its plan restrictions through PlanRestrictionProvider, so code
 * written against that interface can read them without knowing this type.
 */
package uk.co.valroro.feature.configuration.data

import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which lets Gson build instances and leave absent keys at null. Properties typed Any? receive
 * whatever Gson's generic mapping yields for the JSON value, such as a String, a Double, a map or
 * a list, so readers must check the runtime type before using them. availableLanguages arrives as
 * one String rather than a list.
 */
data class ConfigDto(
    @SerializedName("all_tracks_view_enabled") val allTracksViewEnabled: Boolean? = null,
    @SerializedName("analytics") val analytics: Analytics? = null,
    @SerializedName("app_icons") val appIcons: AppIcons? = null,
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("archive_search_enabled") val archiveSearchEnabled: Boolean? = null,
    @SerializedName("artist_long_name") val artistLongName: String? = null,
    @SerializedName("artist_short_name") val artistShortName: String? = null,
    @SerializedName("available_languages") val availableLanguages: String? = null,
    @SerializedName("colors") val colors: Colors? = null,
    @SerializedName("email_confirmation_captcha") val emailConfirmationCaptcha: EmailConfirmationCaptcha? = null,
    @SerializedName("email_confirmation_enabled") val emailConfirmationEnabled: Boolean? = null,
    @SerializedName("email_notifications_enabled") val emailNotificationsEnabled: Boolean? = null,
    @SerializedName("facebook_app_link_url") val facebookAppLinkUrl: Any? = null,
    @SerializedName("facebook_url") val facebookUrl: Any? = null,
    @SerializedName("feedback_url") val feedbackUrl: Any? = null,
    @SerializedName("forced_trial_enabled") val forcedTrialEnabled: Boolean? = null,
    @SerializedName("friends_messaging_enabled") val friendsMessagingEnabled: Boolean? = null,
    @SerializedName("gif_upload_enabled") val gifUploadEnabled: Boolean? = null,
    @SerializedName("hashtags") val hashtags: Hashtags? = null,
    @SerializedName("header_logo") val headerLogo: Any? = null,
    @SerializedName("home_navigation_item") val homeNavigationItem: HomeNavigationItem? = null,
    @SerializedName("iap") val iap: Iap? = null,
    @SerializedName("instagram_url") val instagramUrl: Any? = null,
    @SerializedName("invitation_link_activity_feed_enabled") val invitationLinkActivityFeedEnabled: Boolean? = null,
    @SerializedName("invitation_link_more_menu_enabled") val invitationLinkMoreMenuEnabled: Boolean? = null,
    @SerializedName("leaderboards") val leaderboards: Leaderboards? = null,
    @SerializedName("legal") val legal: Legal? = null,
    @SerializedName("livestream") val livestream: Livestream? = null,
    @SerializedName("livestream_chat") val livestreamChat: LivestreamChat? = null,
    @SerializedName("livestream_premium_required") val livestreamPremiumRequired: Boolean? = null,
    @SerializedName("livestream_rtmp_enabled") val livestreamRtmpEnabled: Boolean? = null,
    @SerializedName("livestreaming_urls") val livestreamingUrls: LivestreamingUrls? = null,
    @SerializedName("location_check_interval") val locationCheckInterval: Int? = null,
    @SerializedName("login_using_magic_links") val loginUsingMagicLinks: Boolean? = null,
    @SerializedName("max_chat_users") val maxChatUsers: Int? = null,
    @SerializedName("member_directory_enabled") val memberDirectoryEnabled: Boolean? = null,
    @SerializedName("meme_generator_enabled") val memeGeneratorEnabled: Boolean? = null,
    @SerializedName("min_supported_version") val minSupportedVersion: MinSupportedVersion? = null,
    @SerializedName("music_streaming_service_enabled") val musicStreamingServiceEnabled: Boolean? = null,
    @SerializedName("navigation") val navigation: List<Any?>? = null,
    @SerializedName("new_members_in_activity_feed") val newMembersInActivityFeed: Boolean? = null,
    @SerializedName("notifications") val notifications: Notifications? = null,
    @SerializedName("openid_connect") val openidConnect: OpenidConnect? = null,
    @SerializedName("papertrail_logging_destination") val papertrailLoggingDestination: String? = null,
    @SerializedName("password_validations") val passwordValidations: PasswordValidations? = null,
    @SerializedName("premium_authorisation_enabled") val premiumAuthorisationEnabled: Boolean? = null,
    @SerializedName("products") val products: Products? = null,
    @SerializedName("pubnub") val pubnub: Pubnub? = null,
    @SerializedName("pwa") val pwa: Pwa? = null,
    @SerializedName("registration_invitation_only") val registrationInvitationOnly: Boolean? = null,
    @SerializedName("social_sharing_image") val socialSharingImage: String? = null,
    @SerializedName("soundcloud_url") val soundcloudUrl: Any? = null,
    @SerializedName("spotify_url") val spotifyUrl: String? = null,
    @SerializedName("sticker_packs_enabled") val stickerPacksEnabled: Boolean? = null,
    @SerializedName("store_url") val storeUrl: Any? = null,
    @SerializedName("store_urls") val storeUrls: StoreUrls? = null,
    @SerializedName("stripe_connect_account_id") val stripeConnectAccountId: Any? = null,
    @SerializedName("stripe_publishable_key") val stripePublishableKey: String? = null,
    @SerializedName("subscription_nudges") val subscriptionNudges: SubscriptionNudges? = null,
    @SerializedName("subscriptions_enabled") val subscriptionsEnabled: Boolean? = null,
    @SerializedName("support_email") val supportEmail: String? = null,
    @SerializedName("taplytics_enabled") val taplyticsEnabled: Boolean? = null,
    @SerializedName("threaded_comments_enabled") val threadedCommentsEnabled: Boolean? = null,
    @SerializedName("twitter_url") val twitterUrl: Any? = null,
    @SerializedName("url_icons") val urlIcons: UrlIcons? = null,
    @SerializedName("walkthrough") val walkthrough: Walkthrough? = null,
    @SerializedName("web_registration_enabled") val webRegistrationEnabled: Boolean? = null,
    @SerializedName("white_label") val whiteLabel: Boolean? = null,
    @SerializedName("youtube_url") val youtubeUrl: Any? = null
) {
    // Both the id and the url may be absent independently, so code that uses one must not assume
    // the other is present.
    data class Analytics(
        @SerializedName("id") val id: String? = null,
        @SerializedName("url") val url: String? = null
    )

    // Icon URLs keyed by pixel size. The JSON keys begin with digits, which are not valid Kotlin
    // identifiers, so each key is mapped to an x-prefixed property; for example, "152x152" lands
    // in x152.
    data class AppIcons(
        @SerializedName("120x120") val x120: String? = null,
        @SerializedName("152x152") val x152: String? = null,
        @SerializedName("167x167") val x167: String? = null,
        @SerializedName("180x180") val x180: String? = null,
        @SerializedName("57x57") val x57: String? = null,
        @SerializedName("76x76") val x76: String? = null
    )

    // Colour values are kept as raw strings, with no parsing or validation here. Unlike most keys
    // in this payload, these JSON names are camelCase, and @SerializedName matches them exactly,
    // so a "post_background" key would not fill postBackground.
    data class Colors(
        @SerializedName("postBackground") val postBackground: String? = null,
        @SerializedName("postDetail") val postDetail: String? = null,
        @SerializedName("postText") val postText: String? = null,
        @SerializedName("postTint") val postTint: String? = null,
        @SerializedName("topBarBackground") val topBarBackground: String? = null,
        @SerializedName("topBarText") val topBarText: String? = null,
        @SerializedName("topBarTint") val topBarTint: String? = null,
        @SerializedName("wallBackground") val wallBackground: String? = null,
        @SerializedName("wallDetail") val wallDetail: String? = null,
        @SerializedName("wallText") val wallText: String? = null,
        @SerializedName("wallTint") val wallTint: String? = null
    )

    // enabled and sitekey are separate nullable values, so a captcha marked enabled can still
    // arrive without a sitekey.
    data class EmailConfirmationCaptcha(
        @SerializedName("enabled") val enabled: Boolean? = null,
        @SerializedName("sitekey") val sitekey: String? = null
    )

    // A missing hashtags object and an object whose enabled is null both leave the flag unknown to
    // callers.
    data class Hashtags(
        @SerializedName("enabled") val enabled: Boolean? = null
    )

    // The home item type is a free-form string, and nothing here restricts it to known values.
    data class HomeNavigationItem(
        @SerializedName("type") val type: String? = null
    )

    // premiumSubscriptions is typed as a list of strings. premiumProducts, products and
    // subscriptions use Any? elements and keep whatever Gson's generic mapping produces.
    data class Iap(
        @SerializedName("android") val android: Android? = null,
        @SerializedName("ios") val ios: Ios? = null,
        @SerializedName("premium_products") val premiumProducts: List<Any?>? = null,
        @SerializedName("premium_subscriptions") val premiumSubscriptions: List<String>? = null,
        @SerializedName("products") val products: List<Any?>? = null,
        @SerializedName("subscriptions") val subscriptions: List<Any?>? = null
    ) {
        // Here subscriptions are typed as strings, while products use Any? elements.
        data class Android(
            @SerializedName("products") val products: List<Any?>? = null,
            @SerializedName("subscriptions") val subscriptions: List<String>? = null
        )

        // Only the restore-purchases flag is mapped for iOS.
        data class Ios(
            @SerializedName("free_app_restore_purchases") val freeAppRestorePurchases: Boolean? = null
        )
    }

    // Has the same single-flag shape as Hashtags and Pwa.
    data class Leaderboards(
        @SerializedName("enabled") val enabled: Boolean? = null
    )

    // Each legal document is a separate nullable object and may be absent on its own.
    data class Legal(
        @SerializedName("onboarding") val onboarding: Onboarding? = null,
        @SerializedName("privacy_policy") val privacyPolicy: PrivacyPolicy? = null,
        @SerializedName("terms_conditions") val termsConditions: TermsConditions? = null
    ) {
        /**
         * Unlike the other two documents, onboarding carries a url but no version.
         */
        data class Onboarding(
            @SerializedName("url") val url: String? = null
        )

        /**
         * Pairs the policy url with an Int version. Both are nullable, so a url can arrive without
         * a version.
         */
        data class PrivacyPolicy(
            @SerializedName("url") val url: String? = null,
            @SerializedName("version") val version: Int? = null
        )

        /**
         * Has the same url and version shape as PrivacyPolicy and is mapped from terms_conditions.
         */
        data class TermsConditions(
            @SerializedName("url") val url: String? = null,
            @SerializedName("version") val version: Int? = null
        )
    }

    // Implements PlanRestrictionProvider by overriding its subscriptionPlanRestrictions property
    // with the parsed list. The list stays null, not empty, when the key is absent.
    data class Livestream(
        @SerializedName("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
    ) : PlanRestrictionProvider

    // Chat limits are plain Ints with no units or bounds applied here. A missing value stays null
    // rather than becoming zero.
    data class LivestreamChat(
        @SerializedName("heartbeat_interval") val heartbeatInterval: Int? = null,
        @SerializedName("max_users") val maxUsers: Int? = null
    )

    // The JSON key "HD" is mapped to the property hD, so search by the key rather than by the
    // property name.
    data class LivestreamingUrls(
        @SerializedName("HD") val hD: String? = null
    )

    // Minimum versions are kept as raw per-platform strings, and no parsing or comparison happens
    // here.
    data class MinSupportedVersion(
        @SerializedName("android") val android: String? = null,
        @SerializedName("ios") val ios: String? = null
    )

    // Holds the nested client configuration for push notifications alongside a prompt flag.
    data class Notifications(
        @SerializedName("firebase_config") val firebaseConfig: FirebaseConfig? = null,
        @SerializedName("prompt_enabled") val promptEnabled: Boolean? = null
    ) {
        /**
         * Mapped from camelCase keys that match the property names exactly. All four strings are
         * nullable, so a partial configuration can arrive.
         */
        data class FirebaseConfig(
            @SerializedName("apiKey") val apiKey: String? = null,
            @SerializedName("appId") val appId: String? = null,
            @SerializedName("messagingSenderId") val messagingSenderId: String? = null,
            @SerializedName("projectId") val projectId: String? = null
        )
    }

    // The JSON key mobile_redirect_uri fills redirectUri, so this property name differs from its
    // key. scopes stays null, not empty, when the key is absent.
    data class OpenidConnect(
        @SerializedName("button_label") val buttonLabel: String? = null,
        @SerializedName("callback_uri") val callbackUri: String? = null,
        @SerializedName("client_id") val clientId: String? = null,
        @SerializedName("enabled") val enabled: Boolean? = null,
        @SerializedName("host") val host: String? = null,
        @SerializedName("mobile_redirect_uri") val redirectUri: String? = null,
        @SerializedName("scopes") val scopes: List<String>? = null,
        @SerializedName("client_secret") val clientSecret: String? = null
    )

    // A null minLength means the payload set no minimum; it does not mean zero.
    data class PasswordValidations(
        @SerializedName("min_length") val minLength: Int? = null
    )

    // Product ids per platform: android is typed as a list of strings, and ios uses Any? elements.
    data class Products(
        @SerializedName("android") val android: List<String>? = null,
        @SerializedName("ios") val ios: List<Any?>? = null
    )

    // channelChat, channelChatLimiter and channelControl are carried as data, but getChannelName
    // cannot reach them.
    data class Pubnub(
        @SerializedName("channel_chat") val channelChat: String? = null,
        @SerializedName("channel_chat_limiter") val channelChatLimiter: String? = null,
        @SerializedName("channel_control") val channelControl: String? = null,
        @SerializedName("channel_control_v2") val channelControlV2: String? = null,
        @SerializedName("channel_livestream") val channelLivestream: String? = null,
        @SerializedName("channel_presence") val channelPresence: String? = null,
        @SerializedName("prefix") val prefix: String? = null,
        @SerializedName("subscribe_key") val subscribeKey: String? = null
    ) {
        /**
         * The channel's configured name behind the prefix; null when the configuration names no such channel.
         */
        fun getChannelName(channel: ChannelDto): String? {
            // The when is used as an expression with no else branch, so it must cover every
            // ChannelDto case to compile, and adding a ChannelDto case means adding a branch here.
            // When the selected name is null, the method returns null at once, before the prefix
            // is applied.
            val name = when (channel) {
                // CONTROL_V2 reads channelControlV2, not channelControl.
                ChannelDto.CONTROL_V2 -> channelControlV2
                ChannelDto.PRESENCE -> channelPresence
                ChannelDto.LIVESTREAM -> channelLivestream
            } ?: return null
            // A null prefix counts as empty. For example, prefix "app." with channelPresence
            // "presence" gives "app.presence", while a null prefix gives "presence". No separator
            // is inserted, so any separator must be part of the prefix itself.
            return (prefix ?: "") + name
        }
    }

    // A null enabled means the payload did not say either way.
    data class Pwa(
        @SerializedName("enabled") val enabled: Boolean? = null
    )

    // Store links are plain strings, one per platform, and either may be missing.
    data class StoreUrls(
        @SerializedName("app_store") val appStore: String? = null,
        @SerializedName("play_store") val playStore: String? = null
    )

    // Only the web desktop sidebar nudge is mapped.
    data class SubscriptionNudges(
        @SerializedName("web_desktop_sidebar") val webDesktopSidebar: WebDesktopSidebar? = null
    ) {
        /**
         * Each text field and the flag are nullable on their own, so a nudge marked enabled may
         * still lack a title, subtitle or button label.
         */
        data class WebDesktopSidebar(
            @SerializedName("button_label") val buttonLabel: String? = null,
            @SerializedName("enabled") val enabled: Boolean? = null,
            @SerializedName("subtitle") val subtitle: String? = null,
            @SerializedName("title") val title: String? = null
        )
    }

    // Every social link shares the Image shape, and any of them can be absent.
    data class UrlIcons(
        @SerializedName("facebook") val facebook: Image? = null,
        @SerializedName("instagram") val instagram: Image? = null,
        @SerializedName("linkedin") val linkedin: Image? = null,
        @SerializedName("reddit") val reddit: Image? = null,
        @SerializedName("soundcloud") val soundcloud: Image? = null,
        @SerializedName("spotify") val spotify: Image? = null,
        @SerializedName("tiktok") val tiktok: Image? = null,
        @SerializedName("twitter") val twitter: Image? = null
    ) {
        /**
         * The "2x" and "3x" keys start with digits, so they are mapped to x2 and x3.
         */
        data class Image(
            @SerializedName("original") val original: String? = null,
            @SerializedName("2x") val x2: String? = null,
            @SerializedName("3x") val x3: String? = null
        )
    }

    // walkthroughSteps uses Any? elements, so each step reaches callers as Gson's generic value, a
    // map for a JSON object, and must be read by key and cast.
    data class Walkthrough(
        @SerializedName("enabled") val enabled: Boolean? = null,
        @SerializedName("finish_button_deeplink") val finishButtonDeeplink: String? = null,
        @SerializedName("finish_button_text") val finishButtonText: String? = null,
        @SerializedName("walkthrough_steps") val walkthroughSteps: List<Any?>? = null
    )
}
