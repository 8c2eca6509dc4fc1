/*
 * Gets or creates a badge drawable for a bottom navigation item. It reaches the menu view's
 * private badgeDrawables SparseArray by reflection, so the badge can be built from a caller-given
 * style resource. getBadgeForItem picks the path: the reflective one when the field resolved,
 * otherwise the view's own default badge.
 */
package app.melrivio

import android.annotation.SuppressLint
import android.util.SparseArray
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import java.lang.reflect.Field
import timber.log.Timber

@SuppressLint("RestrictedApi")
internal object BottomNavBadges {

	// "x" is the menu view's field holding the badge drawables per item id
	val badgeDrawablesField by lazy {
		// Resolved once, on first access; a reflection failure is logged and cached as null, which
		// sends every later call to the fallback path.
		try {
			NavigationBarMenuView::class.java.getDeclaredField("badgeDrawables").apply { isAccessible = true }
		} catch (e: Exception) {
			Timber.e(e, "Can not access 'badgeDrawables' field")
			null
		}
	}

	fun getBadgeDrawables(m: NavigationBarMenuView, f: Field): SparseArray<BadgeDrawable> {
		return f.get(m) as SparseArray<BadgeDrawable>
	}

	fun getOrCreateBadge(menuItemId: Int, m: NavigationBarMenuView, f: Field, style: Int): BadgeDrawable {
		val previousDrawables = getBadgeDrawables(m, f)
		var badgeDrawable = previousDrawables.get(menuItemId)
		// An existing drawable for this id is reused as is, so the style only takes effect when
		// the badge is first created here.
		if (badgeDrawable == null) {
			badgeDrawable = BadgeDrawable.createFromResource(m.context, style)
			previousDrawables.put(menuItemId, badgeDrawable)
		}
		val itemView = m.findItemView(menuItemId)
		// The drawable is attached through the item view's private setBadge method; when no item
		// view matches the id, the badge is only stored in the array.
		itemView?.let { NavigationBarItemView::class.java.getDeclaredMethod("setBadge", BadgeDrawable::class.java).apply { isAccessible = true }.invoke(it, badgeDrawable) }
		return badgeDrawable
	}

	fun getBadgeForItem(bottomNavigationView: BottomNavigationView, menuItemId: Int, style: Int): BadgeDrawable {
		val m = bottomNavigationView.menuView as NavigationBarMenuView
		val drawableField = badgeDrawablesField
		return if (drawableField == null)
			// Field not reachable: default badge without the given style
			bottomNavigationView.getOrCreateBadge(menuItemId)
		else
			// Badge created with the given style
			getOrCreateBadge(menuItemId, m, drawableField, style)
	}
}
