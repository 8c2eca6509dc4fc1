/*
 * Holds a list of chat messages read from the JSON field named object.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.annotations.SerializedName

data class ChatPubNubMessage(
    @SerializedName("object")
    val message: ArrayList<ChatMessageDto>
)
