/*
 * Holds the analytics event names and the kind of resource each event points at. Entries given no
 * second argument count as app-level.
 */
package uk.co.valroro.disciple.core.repository.analytics.model

/**
 * The tracked events: [value] is the event name the tracking API receives, and [resourceType] the
 * kind of resource the event's id names.
 */
enum class EventType(val value: String, val resourceType: ResourceType = ResourceType.APP) {
    /**
     * Editing a value string changes the name the tracking API receives, while renaming the
     * constant leaves that name as it is.
     */
    NOTIFICATIONNS_OPENED("notifications-opened"),
    NOTIFICATIONNS_SETTINGS_CHANGED("notifications-settings-changed"),
    NOTIFICATIONNS_SETTINGS_OPENED("notifications-settings-opened"),
    NOTIFICATIONNS_PROMPT_AGREED("notifications-prompt-agreed"),
    NOTIFICATIONNS_PROMPT_ENABLED("notifications-prompt-enabled"),
    NOTIFICATIONNS_PROMPT_NOT_ENABLED("notifications-prompt-not-enabled"),
    NOTIFICATIONNS_PROMPT_SHOWN("notifications-prompt-shown"),
    NOTIFICATIONNS_PROMPT_SNOOZED("notifications-prompt-snoozed"),
    LIST_GROUP_ADMIN_AVATAR_CLICK("list-group-admin-avatar-click"),
    LIST_GROUP_ADMIN_VIEW_ALL_CLICK("list-group-admin-view-all-click"),
    LIST_NEW_MEMBERS_AVATAR_CLICK("list-new-members-avatar-click"),
    LIST_NEW_MEMBERS_VIEW_ALL_CLICK("list-new-members-view-all-click"),
    FOLDER_VIEW("folder-view"),
    SEARCH_OPEN("search-open"),
    SEARCH_ARTICLE_CLICK("search-article-click"),
    SEARCH_ARTICLE_VIEW_ALL("search-article-view-all"),
    SEARCH_HASHTAG_CLICK("search-hashtag-click"),
    SEARCH_MEMBER_CLICK("search-member-click"),
    SEARCH_MEMBER_VIEW_ALL("search-member-view-all"),
    /**
     * The three video events are the only ones typed POST, so their id names a post rather than
     * the app.
     */
    VIDEO_PLAY_START("video-play-start", ResourceType.POST),
    VIDEO_PLAY_FINISH("video-play-finish", ResourceType.POST),
    VIDEO_PLAY_ABORT("video-play-abort", ResourceType.POST);

    /**
     * Each kind pairs with a lower-case text value, written in the same style as the event names.
     */
    enum class ResourceType(val value: String) {
        APP("app"),
        POST("post")
    }
}
