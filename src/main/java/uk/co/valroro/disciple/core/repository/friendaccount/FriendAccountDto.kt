package uk.co.valroro.disciple.core.repository.friendaccount

import java.util.ArrayList


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.members.dto.CustomValueDto
import com.google.gson.annotations.SerializedName

/**
 * Represents a single member account in the API data transfer objects
 */
data class FriendAccountDto(
        /**
         * The account id
         */
        @SerializedName("id")
        val id: Long,
        /**
         * The user name to display
         */
        @SerializedName("display_name")
        val displayName: String? = null,
        /**
         * Member's relationship with the current user
         */
        @SerializedName("relationship")
        val relationship: String? = null,
        /**
         * Indicates if user accepts friend requests
         */
        @SerializedName("accepts_friend_requests")
        val acceptsFriendRequests: Boolean? = null,
        /**
         * True if account is verified
         */
        @SerializedName("verified")
        val verified: Boolean? = null,
        /**
         * The member's avatar images info
         */
        @SerializedName("avatar")
        val avatar: CommonImageVersionsDto? = null,
        /**
         * The total number of friends a user has
         */
        @SerializedName("friends_count")
        val friendsCount: Int? = null,
        /**
         * The total number of followers a user has
         */
        @SerializedName("followers_count")
        val followersCount: Int? = null,
        /**
         * The total number of people a user follows
         */
        @SerializedName("followed_users_count")
        val followedUsersCount: Int? = null,
        /**
         * The total number of posts a user has
         */
        @SerializedName("posts_count")
        val postsCount: Int? = null,
        /**
         * True if profile is followed
         */
        @SerializedName("followed")
        val followed: Boolean? = null,
        /**
         * True if profile is followable
         */
        @SerializedName("followable")
        val followable: Boolean? = null,
        /**
         * The custom values
         */
        @SerializedName("custom_user_values")
        val customUserValues: ArrayList<CustomValueDto>? = null,
        /**
         * Friend request that refers to current user
         */
        @SerializedName("friend_request")
        val friendRequest: FriendRequestDto? = null,
        /** Friendship status */
        @SerializedName("friendship")
        val friendship: FriendshipDto? = null
)
