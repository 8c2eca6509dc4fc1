package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName as c_2

/**
 * Request body naming the user the friend request goes to.
 */
data class SendRequestParamsDto(
        @c_2("recipient_id") val recipientId: Long
)
