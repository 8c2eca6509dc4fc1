/*
 * Lets callers request a styled badge directly on a BottomNavigationView through
 * BottomNavBadges.getBadgeForItem.
 */
package app.melrivio

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.getBadgeForView(menuItemId: Int, style: Int): BadgeDrawable {
	return BottomNavBadges.getBadgeForItem(this, menuItemId, style)
}
