/*
 * Pairs a list of feed items with a nullable highlight id.
 */
package app.injection2

import feed.FeedItem

data class UIReadyListData(val items: List<FeedItem>, val highlightId: String?)
