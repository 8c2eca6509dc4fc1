/*
 * Gson form of a single id, written under the recipient_id key.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

data class SendRequestParamsDto(
        @SerializedName("recipient_id") val recipientId: Long
)
