package uk.co.valroro.disciple.core.repository.startup.model

import com.google.gson.annotations.SerializedName

/**
 * The startup payload as it arrives; any key may be absent.
 */
data class StartupResponseDto(
    @SerializedName("unread_post_counts") val unreadPostCounts: Map<String, Int>? = null,
    @SerializedName("owned_products") val ownedProducts: List<StartupOwnedProduct>? = null,
    @SerializedName("updates_channel") val updatesChannel: String? = null,
    @SerializedName("can_stream") val canStream: Boolean? = null,
    @SerializedName("is_artist") val isArtist: Boolean? = null,
    @SerializedName("friend_requests_count") val friendRequestsCount: Int? = null,
    @SerializedName("new_activities_total_count") val newActivitiesTotalCount: Int? = null,
    @SerializedName("unread_messages_count") val unreadMessagesCount: Int? = null
)
