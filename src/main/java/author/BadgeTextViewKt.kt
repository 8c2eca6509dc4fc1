/*
 * Converts domain badges to view badges, using the original icon URL or null, and applies them to
 * a TextView.
 */
package author

import android.widget.TextView

import app.badge.Badge as BadgeItem
import app.badge.applyBadges as applyBadgesToView

import uk.co.valroro.disciple.core.kernel.model.value.Badge

fun TextView.applyBadges(badges: List<Badge>, spacingX: Float = 12f, spacingY: Float = 5f) {
    applyBadgesToView(badges.map { badge -> BadgeItem(badge.name, badge.iconUrl?.original) }, spacingX, spacingY)
}
