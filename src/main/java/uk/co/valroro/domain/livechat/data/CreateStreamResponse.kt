/*
 * Holds a created stream's numeric id and its application id.
 */
package uk.co.valroro.domain.livechat.data

data class CreateStreamResponse(
    val streamId: Long,
    val applicationId: String,
)
