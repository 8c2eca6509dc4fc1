/*
 * Pairs an application id with a livestream's source URL.
 */
package uk.co.valroro.domain.livechat.data

data class FetchLiveStreamSourceURLResponse(
    val applicationId: String,
    val streamUrl: String,
)
