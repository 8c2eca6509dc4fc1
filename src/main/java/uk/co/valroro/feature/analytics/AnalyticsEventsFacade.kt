/*
 * Turns four post interactions into named analytics events and hands them to the client. Feed
 * events carry the post id, the feed type's constant name and the feed key; detail events carry
 * only the post id.
 */
package uk.co.valroro.feature.analytics

class AnalyticsEventsFacade(
    private val analyticsClient: AnalyticsClient
) {
    fun postFeedView(postId: String, feedType: FeedType, feedKey: String) =
        analyticsClient.send(
            AnalyticsEvent(
                "post-feed-view",
                mapOf(
                    "post_id" to postId,
                    "feed_type" to feedType.name,
                    "feed_key" to feedKey
                )
            )
        )

    fun postFeedActionButton(postId: String, feedType: FeedType, feedKey: String) =
        analyticsClient.send(
            AnalyticsEvent(
                "post-feed-action-button-click",
                mapOf(
                    "post_id" to postId,
                    "feed_type" to feedType.name,
                    "feed_key" to feedKey
                )
            )
        )

    fun postDetailView(postId: String) =
        analyticsClient.send(
            AnalyticsEvent(
                "post-detail-view",
                mapOf(
                    "post_id" to postId
                )
            )
        )

    fun postDetailActionButton(postId: String) =
        analyticsClient.send(
            AnalyticsEvent(
                "post-detail-action-button-click",
                mapOf(
                    "post_id" to postId
                )
            )
        )
}
