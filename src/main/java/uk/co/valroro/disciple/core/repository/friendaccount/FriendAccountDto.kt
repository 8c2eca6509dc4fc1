package uk.co.valroro.disciple.core.repository.friendaccount

import java.util.ArrayList


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.members.dto.CustomValueDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Represents a single member account in the API data transfer objects
 */
data class FriendAccountDto(
        /**
         * The account id
         */
        @c_2("id")
        val id: Long,
        /**
         * The user name to display
         */
        @c_2("display_name")
        val displayName: String? = null,
        /**
         * Member's relationship with the current user
         */
        @c_2("relationship")
        val relationship: String? = null,
        /**
         * Indicates if user accepts friend requests
         */
        @c_2("accepts_friend_requests")
        val acceptsFriendRequests: Boolean? = null,
        /**
         * True if account is verified
         */
        @c_2("verified")
        val verified: Boolean? = null,
        /**
         * The member's avatar images info
         */
        @c_2("avatar")
        val avatar: CommonImageVersionsDto? = null,
        /**
         * The total number of friends a user has
         */
        @c_2("friends_count")
        val friendsCount: Int? = null,
        /**
         * The total number of followers a user has
         */
        @c_2("followers_count")
        val followersCount: Int? = null,
        /**
         * The total number of people a user follows
         */
        @c_2("followed_users_count")
        val followedUsersCount: Int? = null,
        /**
         * The total number of posts a user has
         */
        @c_2("posts_count")
        val postsCount: Int? = null,
        /**
         * True if profile is followed
         */
        @c_2("followed")
        val followed: Boolean? = null,
        /**
         * True if profile is followable
         */
        @c_2("followable")
        val followable: Boolean? = null,
        /**
         * The custom values
         */
        @c_2("custom_user_values")
        val customUserValues: ArrayList<CustomValueDto>? = null,
        /**
         * Friend request that refers to current user
         */
        @c_2("friend_request")
        val friendRequest: FriendRequestDto? = null,
        /** Friendship status */
        @c_2("friendship")
        val friendship: FriendshipDto? = null
)
