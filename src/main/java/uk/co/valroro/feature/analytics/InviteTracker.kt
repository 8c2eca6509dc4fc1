/*
 * Sends invite-link events, tagging opens, shares and copies with a grouping key so they can be
 * tied to one flow; impressions carry no key.
 */
package uk.co.valroro.feature.analytics

import java.util.LinkedHashMap
import java.util.UUID

class InviteTracker(
    private val analyticsClient: AnalyticsClient
) {

    // Groups the events of one invite flow; renewed each time an invite link is opened
    private var groupingKey: String? = null

    fun inviteLinkOpenedOnFeed() {
        generateNewGroupingKey()
        send("invite-link-activity-feed-item-open", key = groupingKey)
    }

    fun inviteLinkOpenedOnMoreMenu() {
        generateNewGroupingKey()
        send("invite-link-more-menu-item-open", key = groupingKey)
    }

    fun seenOnActivityFeed() {
        send("invite-link-activity-feed-item-impression")
    }

    fun seenOnMoreMenuFragment() {
        send("invite-link-more-menu-item-impression")
    }

    /**
     * Before any link has been opened the key is null, so this event has no key attribute.
     */
    fun inviteLinkShare() {
        send("invite-link-share", key = groupingKey)
    }

    fun inviteLinkCopy() {
        send("invite-link-copy", key = groupingKey)
    }

    private fun generateNewGroupingKey() {
        groupingKey = "INVITE_MEMBER_${UUID.randomUUID()}"
    }

    private fun send(name: String, key: String? = null) {
        val attributes = LinkedHashMap<String, String>()
        // A null key leaves the attribute map empty rather than storing a null value.
        key?.let { attributes["key"] = key }
        analyticsClient.send(AnalyticsEvent(name, attributes))
    }
}
