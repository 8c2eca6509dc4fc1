/*
 * Lists feed kinds whose constant names go into event attributes as written.
 */
package uk.co.valroro.feature.analytics

enum class FeedType {
    group,
    profile,
    hashtag
}
