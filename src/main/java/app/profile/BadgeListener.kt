/*
 * Callback for badge selection, given the widget and chosen badge.
 */
package app.profile

interface BadgeListener {
    fun onBadgeSelected(badgesWidget: BadgesWidget, badgeData: BadgeData)
}
