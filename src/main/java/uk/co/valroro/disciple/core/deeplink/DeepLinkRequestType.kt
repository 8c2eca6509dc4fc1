/*
 * Maps a parsed deep link to one request category. Absolute web links get their own type, while
 * relative paths are classified by their first segment and, for a few prefixes, by the second.
 */
package uk.co.valroro.disciple.core.deeplink

enum class DeepLinkRequestType {
    LIVE,
    HTTP,
    POSTS,
    WALLS,
    ONEFEED,
    FAN_WALLS,
    GROUPS,
    IMMERSIVE,
    PURCHASES_PREMIUM,
    PROFILE,
    MUSIC,
    ARCHIVE,
    EVENTS,
    FRIENDS,
    MESSAGES,
    MEMBERS,
    ARTICLES,
    SEARCH,
    SEARCH_MEMBERS,
    HASH_TAGS,
    USERS,
    LANDING_SECTION,
    GROUP_DASHBOARD,
    WALKTHROUGH,
    UNKNOWN;

    companion object {
        fun create(path: DeepLinkPath): DeepLinkRequestType {
            // Segments come from params, so "/search/members?q=a" yields "search" and "members"
            // and resolves to SEARCH_MEMBERS. Only purchases and search read the second segment,
            // and "/purchases/other" is UNKNOWN.
            val param = path.safeParamNoQuery(0)
            val param1 = path.safeParamNoQuery(1)
            return when {
                path is DeepLinkPath.Absolute -> DeepLinkRequestType.HTTP
                // Matching is exact and case-sensitive, and "archive" and "folders" share ARCHIVE.
                // A null input parses to no segments and an empty one to a single empty segment;
                // both end in UNKNOWN.
                param != null -> when(param) {
                    "purchases" -> when(param1){
                        "premium" -> DeepLinkRequestType.PURCHASES_PREMIUM
                        else -> DeepLinkRequestType.UNKNOWN
                    }
                    "onefeed" -> DeepLinkRequestType.ONEFEED
                    "events" -> DeepLinkRequestType.EVENTS
                    "groups" -> DeepLinkRequestType.GROUPS
                    "articles" -> DeepLinkRequestType.ARTICLES
                    "search" -> when(param1){
                        "members" -> DeepLinkRequestType.SEARCH_MEMBERS
                        else -> DeepLinkRequestType.SEARCH
                    }
                    "archive", "folders" -> DeepLinkRequestType.ARCHIVE
                    "friends" -> DeepLinkRequestType.FRIENDS
                    "messages" -> DeepLinkRequestType.MESSAGES
                    "profile" -> DeepLinkRequestType.PROFILE
                    "live" -> DeepLinkRequestType.LIVE
                    "music" -> DeepLinkRequestType.MUSIC
                    "posts" -> DeepLinkRequestType.POSTS
                    "users" -> DeepLinkRequestType.USERS
                    "walls" -> DeepLinkRequestType.WALLS
                    "hashtags" -> DeepLinkRequestType.HASH_TAGS
                    "groupdashboard" -> DeepLinkRequestType.GROUP_DASHBOARD
                    "fanwalls" -> DeepLinkRequestType.FAN_WALLS
                    "members" -> DeepLinkRequestType.MEMBERS
                    "immersive" -> DeepLinkRequestType.IMMERSIVE
                    "landingsection" -> DeepLinkRequestType.LANDING_SECTION
                    "walkthrough" -> DeepLinkRequestType.WALKTHROUGH
                    else -> DeepLinkRequestType.UNKNOWN
                }
                else -> DeepLinkRequestType.UNKNOWN
            }
        }
    }
}
