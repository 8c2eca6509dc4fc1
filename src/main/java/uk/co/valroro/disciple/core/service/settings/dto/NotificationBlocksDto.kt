package uk.co.valroro.disciple.core.service.settings.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each flag maps to a slash-separated server key, and every flag defaults to false, so a key
 * missing from the response reads as not blocked.
 */
data class NotificationBlocksDto(
        @c_2("artist_post/new")
        var newArtistPostBlocked: Boolean = false,
        @c_2("user_post/new_comment")
        var newCommentInUserPostBlocked: Boolean = false,
        @c_2("user_post/friend_comment")
        var newFriendCommentInUserPostBlocked: Boolean = false,
        @c_2("friendship/request")
        var newFriendshipRequestBlocked: Boolean = false,
        @c_2("conversation/new_message")
        var newMessageInConversationBlocked: Boolean = false,
        @c_2("livestream/start")
        var liveStreamStartBlocked: Boolean = false,
        @c_2("mention/new")
        var newMentionBlocked: Boolean = false
)
