/*
 * Maps each notification category's blocked flag to a slash-separated JSON key through Gson's
 * SerializedName.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import com.google.gson.annotations.SerializedName

/**
 * All seven flags default to false, so a key missing from a response leaves that flag false. They
 * are var, so a caller can flip one flag and send the same object back in a request.
 */
data class NotificationBlocksDto(
        @SerializedName("artist_post/new")
        var newArtistPostBlocked: Boolean = false,
        @SerializedName("user_post/new_comment")
        var newCommentInUserPostBlocked: Boolean = false,
        @SerializedName("user_post/friend_comment")
        var newFriendCommentInUserPostBlocked: Boolean = false,
        @SerializedName("friendship/request")
        var newFriendshipRequestBlocked: Boolean = false,
        @SerializedName("conversation/new_message")
        var newMessageInConversationBlocked: Boolean = false,
        @SerializedName("livestream/start")
        var liveStreamStartBlocked: Boolean = false,
        @SerializedName("mention/new")
        var newMentionBlocked: Boolean = false
)
