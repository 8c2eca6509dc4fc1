package uk.co.valroro.feature.configuration.data

import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.feature.paywall.data.PlanRestrictionProvider
import com.google.gson.annotations.SerializedName as c_2

data class ConfigDto(
    @c_2("all_tracks_view_enabled") val allTracksViewEnabled: Boolean? = null,
    @c_2("analytics") val analytics: Analytics? = null,
    @c_2("app_icons") val appIcons: AppIcons? = null,
    @c_2("app_name") val appName: String? = null,
    @c_2("archive_search_enabled") val archiveSearchEnabled: Boolean? = null,
    @c_2("artist_long_name") val artistLongName: String? = null,
    @c_2("artist_short_name") val artistShortName: String? = null,
    @c_2("available_languages") val availableLanguages: String? = null,
    @c_2("colors") val colors: Colors? = null,
    @c_2("email_confirmation_captcha") val emailConfirmationCaptcha: EmailConfirmationCaptcha? = null,
    @c_2("email_confirmation_enabled") val emailConfirmationEnabled: Boolean? = null,
    @c_2("email_notifications_enabled") val emailNotificationsEnabled: Boolean? = null,
    @c_2("facebook_app_link_url") val facebookAppLinkUrl: Any? = null,
    @c_2("facebook_url") val facebookUrl: Any? = null,
    @c_2("feedback_url") val feedbackUrl: Any? = null,
    @c_2("forced_trial_enabled") val forcedTrialEnabled: Boolean? = null,
    @c_2("friends_messaging_enabled") val friendsMessagingEnabled: Boolean? = null,
    @c_2("gif_upload_enabled") val gifUploadEnabled: Boolean? = null,
    @c_2("hashtags") val hashtags: Hashtags? = null,
    @c_2("header_logo") val headerLogo: Any? = null,
    @c_2("home_navigation_item") val homeNavigationItem: HomeNavigationItem? = null,
    @c_2("iap") val iap: Iap? = null,
    @c_2("instagram_url") val instagramUrl: Any? = null,
    @c_2("invitation_link_activity_feed_enabled") val invitationLinkActivityFeedEnabled: Boolean? = null,
    @c_2("invitation_link_more_menu_enabled") val invitationLinkMoreMenuEnabled: Boolean? = null,
    @c_2("leaderboards") val leaderboards: Leaderboards? = null,
    @c_2("legal") val legal: Legal? = null,
    @c_2("livestream") val livestream: Livestream? = null,
    @c_2("livestream_chat") val livestreamChat: LivestreamChat? = null,
    @c_2("livestream_premium_required") val livestreamPremiumRequired: Boolean? = null,
    @c_2("livestream_rtmp_enabled") val livestreamRtmpEnabled: Boolean? = null,
    @c_2("livestreaming_urls") val livestreamingUrls: LivestreamingUrls? = null,
    @c_2("location_check_interval") val locationCheckInterval: Int? = null,
    @c_2("login_using_magic_links") val loginUsingMagicLinks: Boolean? = null,
    @c_2("max_chat_users") val maxChatUsers: Int? = null,
    @c_2("member_directory_enabled") val memberDirectoryEnabled: Boolean? = null,
    @c_2("meme_generator_enabled") val memeGeneratorEnabled: Boolean? = null,
    @c_2("min_supported_version") val minSupportedVersion: MinSupportedVersion? = null,
    @c_2("music_streaming_service_enabled") val musicStreamingServiceEnabled: Boolean? = null,
    @c_2("navigation") val navigation: List<Any?>? = null,
    @c_2("new_members_in_activity_feed") val newMembersInActivityFeed: Boolean? = null,
    @c_2("notifications") val notifications: Notifications? = null,
    @c_2("openid_connect") val openidConnect: OpenidConnect? = null,
    @c_2("papertrail_logging_destination") val papertrailLoggingDestination: String? = null,
    @c_2("password_validations") val passwordValidations: PasswordValidations? = null,
    @c_2("premium_authorisation_enabled") val premiumAuthorisationEnabled: Boolean? = null,
    @c_2("products") val products: Products? = null,
    @c_2("pubnub") val pubnub: Pubnub? = null,
    @c_2("pwa") val pwa: Pwa? = null,
    @c_2("registration_invitation_only") val registrationInvitationOnly: Boolean? = null,
    @c_2("social_sharing_image") val socialSharingImage: String? = null,
    @c_2("soundcloud_url") val soundcloudUrl: Any? = null,
    @c_2("spotify_url") val spotifyUrl: String? = null,
    @c_2("sticker_packs_enabled") val stickerPacksEnabled: Boolean? = null,
    @c_2("store_url") val storeUrl: Any? = null,
    @c_2("store_urls") val storeUrls: StoreUrls? = null,
    @c_2("stripe_connect_account_id") val stripeConnectAccountId: Any? = null,
    @c_2("stripe_publishable_key") val stripePublishableKey: String? = null,
    @c_2("subscription_nudges") val subscriptionNudges: SubscriptionNudges? = null,
    @c_2("subscriptions_enabled") val subscriptionsEnabled: Boolean? = null,
    @c_2("support_email") val supportEmail: String? = null,
    @c_2("taplytics_enabled") val taplyticsEnabled: Boolean? = null,
    @c_2("threaded_comments_enabled") val threadedCommentsEnabled: Boolean? = null,
    @c_2("twitter_url") val twitterUrl: Any? = null,
    @c_2("url_icons") val urlIcons: UrlIcons? = null,
    @c_2("walkthrough") val walkthrough: Walkthrough? = null,
    @c_2("web_registration_enabled") val webRegistrationEnabled: Boolean? = null,
    @c_2("white_label") val whiteLabel: Boolean? = null,
    @c_2("youtube_url") val youtubeUrl: Any? = null
) {
    data class Analytics(
        @c_2("id") val id: String? = null,
        @c_2("url") val url: String? = null
    )

    // Wire keys begin with digits, which are not valid Kotlin identifiers, so each size is exposed
    // as an x-prefixed property, for example "120x120" becomes x120.
    data class AppIcons(
        @c_2("120x120") val x120: String? = null,
        @c_2("152x152") val x152: String? = null,
        @c_2("167x167") val x167: String? = null,
        @c_2("180x180") val x180: String? = null,
        @c_2("57x57") val x57: String? = null,
        @c_2("76x76") val x76: String? = null
    )

    // Keys here are camelCase on the wire, unlike the snake_case keys elsewhere in this class, so
    // new color entries must copy the server's casing exactly.
    data class Colors(
        @c_2("postBackground") val postBackground: String? = null,
        @c_2("postDetail") val postDetail: String? = null,
        @c_2("postText") val postText: String? = null,
        @c_2("postTint") val postTint: String? = null,
        @c_2("topBarBackground") val topBarBackground: String? = null,
        @c_2("topBarText") val topBarText: String? = null,
        @c_2("topBarTint") val topBarTint: String? = null,
        @c_2("wallBackground") val wallBackground: String? = null,
        @c_2("wallDetail") val wallDetail: String? = null,
        @c_2("wallText") val wallText: String? = null,
        @c_2("wallTint") val wallTint: String? = null
    )

    data class EmailConfirmationCaptcha(
        @c_2("enabled") val enabled: Boolean? = null,
        @c_2("sitekey") val sitekey: String? = null
    )

    data class Hashtags(
        @c_2("enabled") val enabled: Boolean? = null
    )

    data class HomeNavigationItem(
        @c_2("type") val type: String? = null
    )

    // The top-level lists are typed as List<Any?> except premiumSubscriptions, so only that list
    // and Android.subscriptions can be read as strings without a cast; element types in the Any
    // lists are whatever the parser produced.
    data class Iap(
        @c_2("android") val android: Android? = null,
        @c_2("ios") val ios: Ios? = null,
        @c_2("premium_products") val premiumProducts: List<Any?>? = null,
        @c_2("premium_subscriptions") val premiumSubscriptions: List<String>? = null,
        @c_2("products") val products: List<Any?>? = null,
        @c_2("subscriptions") val subscriptions: List<Any?>? = null
    ) {
        data class Android(
            @c_2("products") val products: List<Any?>? = null,
            @c_2("subscriptions") val subscriptions: List<String>? = null
        )

        data class Ios(
            @c_2("free_app_restore_purchases") val freeAppRestorePurchases: Boolean? = null
        )
    }

    data class Leaderboards(
        @c_2("enabled") val enabled: Boolean? = null
    )

    data class Legal(
        @c_2("onboarding") val onboarding: Onboarding? = null,
        @c_2("privacy_policy") val privacyPolicy: PrivacyPolicy? = null,
        @c_2("terms_conditions") val termsConditions: TermsConditions? = null
    ) {
        data class Onboarding(
            @c_2("url") val url: String? = null
        )

        /**
         * version is an Int that may be null; a caller comparing accepted and current versions has
         * to decide how a missing value compares.
         */
        data class PrivacyPolicy(
            @c_2("url") val url: String? = null,
            @c_2("version") val version: Int? = null
        )

        data class TermsConditions(
            @c_2("url") val url: String? = null,
            @c_2("version") val version: Int? = null
        )
    }

    // Livestream overrides subscriptionPlanRestrictions from PlanRestrictionProvider, so the
    // serialized name here must stay "subscription_plan_restrictions" or restriction lookups
    // through that interface will see null.
    data class Livestream(
        @c_2("subscription_plan_restrictions") override val subscriptionPlanRestrictions: List<PlanRestrictionProvider.PlanRestrictionDto>? = null
    ) : PlanRestrictionProvider

    // Both intervals and limits are Int? with no unit or range enforced here; callers must guard
    // null and non-positive values before scheduling or sizing.
    data class LivestreamChat(
        @c_2("heartbeat_interval") val heartbeatInterval: Int? = null,
        @c_2("max_users") val maxUsers: Int? = null
    )

    // The key "HD" is uppercase on the wire and is read into the property hD; the annotation
    // string must keep the exact case.
    data class LivestreamingUrls(
        @c_2("HD") val hD: String? = null
    )

    // Versions are kept as strings, so any comparison against the running app version needs
    // parsing by the caller; null means no minimum is enforced by this data.
    data class MinSupportedVersion(
        @c_2("android") val android: String? = null,
        @c_2("ios") val ios: String? = null
    )

    data class Notifications(
        @c_2("firebase_config") val firebaseConfig: FirebaseConfig? = null,
        @c_2("prompt_enabled") val promptEnabled: Boolean? = null
    ) {
        /**
         * Wire keys are camelCase ("apiKey", "appId") and must match exactly; a mismatch leaves
         * the field null rather than failing.
         */
        data class FirebaseConfig(
            @c_2("apiKey") val apiKey: String? = null,
            @c_2("appId") val appId: String? = null,
            @c_2("messagingSenderId") val messagingSenderId: String? = null,
            @c_2("projectId") val projectId: String? = null
        )
    }

    // The wire key "mobile_redirect_uri" maps to redirectUri while "callback_uri" is a separate
    // field; keep the two distinct when wiring the sign-in flow.
    data class OpenidConnect(
        @c_2("button_label") val buttonLabel: String? = null,
        @c_2("callback_uri") val callbackUri: String? = null,
        @c_2("client_id") val clientId: String? = null,
        @c_2("enabled") val enabled: Boolean? = null,
        @c_2("host") val host: String? = null,
        @c_2("mobile_redirect_uri") val redirectUri: String? = null,
        @c_2("scopes") val scopes: List<String>? = null,
        @c_2("client_secret") val clientSecret: String? = null
    )

    data class PasswordValidations(
        @c_2("min_length") val minLength: Int? = null
    )

    // The android list is typed List<String> but ios is List<Any?>, so the two platforms cannot be
    // handled with the same element type.
    data class Products(
        @c_2("android") val android: List<String>? = null,
        @c_2("ios") val ios: List<Any?>? = null
    )

    data class Pubnub(
        @c_2("channel_chat") val channelChat: String? = null,
        @c_2("channel_chat_limiter") val channelChatLimiter: String? = null,
        @c_2("channel_control") val channelControl: String? = null,
        @c_2("channel_control_v2") val channelControlV2: String? = null,
        @c_2("channel_livestream") val channelLivestream: String? = null,
        @c_2("channel_presence") val channelPresence: String? = null,
        @c_2("prefix") val prefix: String? = null,
        @c_2("subscribe_key") val subscribeKey: String? = null
    ) {
        /**
         * The channel's configured name behind the prefix; null when the configuration names no such channel.
         */
        fun getChannelName(channel: ChannelDto): String? {
            val name = when (channel) {
                ChannelDto.CONTROL_V2 -> channelControlV2
                ChannelDto.PRESENCE -> channelPresence
                ChannelDto.LIVESTREAM -> channelLivestream
            } ?: return null
            return (prefix ?: "") + name
        }
    }

    data class Pwa(
        @c_2("enabled") val enabled: Boolean? = null
    )

    data class StoreUrls(
        @c_2("app_store") val appStore: String? = null,
        @c_2("play_store") val playStore: String? = null
    )

    data class SubscriptionNudges(
        @c_2("web_desktop_sidebar") val webDesktopSidebar: WebDesktopSidebar? = null
    ) {
        data class WebDesktopSidebar(
            @c_2("button_label") val buttonLabel: String? = null,
            @c_2("enabled") val enabled: Boolean? = null,
            @c_2("subtitle") val subtitle: String? = null,
            @c_2("title") val title: String? = null
        )
    }

    data class UrlIcons(
        @c_2("facebook") val facebook: Image? = null,
        @c_2("instagram") val instagram: Image? = null,
        @c_2("linkedin") val linkedin: Image? = null,
        @c_2("reddit") val reddit: Image? = null,
        @c_2("soundcloud") val soundcloud: Image? = null,
        @c_2("spotify") val spotify: Image? = null,
        @c_2("tiktok") val tiktok: Image? = null,
        @c_2("twitter") val twitter: Image? = null
    ) {
        /**
         * As with AppIcons, the scale keys "2x" and "3x" start with digits and are mapped to x2
         * and x3; original holds the base image.
         */
        data class Image(
            @c_2("original") val original: String? = null,
            @c_2("2x") val x2: String? = null,
            @c_2("3x") val x3: String? = null
        )
    }

    // walkthroughSteps is an untyped list, so step contents must be inspected at runtime; enabled
    // being null is distinct from false.
    data class Walkthrough(
        @c_2("enabled") val enabled: Boolean? = null,
        @c_2("finish_button_deeplink") val finishButtonDeeplink: String? = null,
        @c_2("finish_button_text") val finishButtonText: String? = null,
        @c_2("walkthrough_steps") val walkthroughSteps: List<Any?>? = null
    )
}
