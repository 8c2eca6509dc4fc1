/*
 * Builds an app bar from a bundled toolbar layout and styles it from XML attributes: the
 * constructor first reads colours, modes and title, then inflates the toolbar, title text and logo
 * image and paints them. Either the title text or a logo is shown, and the logo falls back to the
 * text when no drawable resolves. Menu items and the overflow and navigation icons are tinted from
 * the stored colours. The public setters store a new colour or mode and reapply it to the views
 * already inflated.
 */
package uk.co.valroro.lib.design.appbar

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.color

import uk.co.valroro.cvgnation.R

import com.google.android.material.appbar.AppBarLayout as BaseAppBarLayout

import kotlin.properties.Delegates

import timber.log.Timber

class AppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : BaseAppBarLayout(context, attrs) {

	private lateinit var logoImage: ImageView
	/**
	 * Assigned in initViews, which runs from the constructor, so these are set before any outside
	 * caller can reach them.
	 */
	lateinit var toolBarText: TextView
		private set
	lateinit var toolBar: Toolbar
		private set

	var title: CharSequence? = null

	var displayMode = DisplayMode.PLAIN_TEXT

	/**
	 * Starts as BACK, but readAttributes replaces it with NONE when the navIconMode attribute is
	 * absent.
	 */
	private var navIconMode = NavIconMode.BACK

	/**
	 * These colours have no value until readAttributes sets them, and notNull throws if one is
	 * read earlier; this is why initViews runs only after the reads.
	 */
	private var toolbarBackground by Delegates.notNull<Int>()

	private var titleTextColor by Delegates.notNull<Int>()

	private var navIconColor by Delegates.notNull<Int>()

	private var _menuItemColor by Delegates.notNull<Int>()

	/**
	 * Built fresh on each read from the current menu colour: the enabled state gets the full
	 * colour and the negated state_enabled entry gets the half-alpha one.
	 */
	val currentMenuItemColor
		get() = ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_enabled),
				intArrayOf(-android.R.attr.state_enabled)
			),
			intArrayOf(
				getMenuItemColorForState(true),
				getMenuItemColorForState(false)
			)
		)

	init {
		readAttributes(attrs)
	}

	// Prefers the artist logo (unless it is a plain shape), falling back to the launcher icon
	private fun getLogo(): Drawable? {
		// getIdentifier returns 0 when no drawable has that name, and the checks below treat 0 as
		// absent.
		val logoResId = getDrawableResId("ref_actionbar_artist_logo")
		val launcherResId = getDrawableResId("ic_launcher")
		return logoResId
			.let {
				if (it != 0)
					getDrawable(it)?.takeIf { drawable -> drawable !is GradientDrawable }
				else null
			} ?: launcherResId
			.let {
				if (it != 0) getDrawable(it)
				else null
			}
	}

	private fun setupLogo(logo: Drawable) {
		logoImage.run {
			this.visibility = View.VISIBLE
			toolBarText.visibility = View.GONE

			setImageDrawable(logo)
		}
	}

	@SuppressLint("DiscouragedApi")
	private fun getDrawableResId(name: String): Int = try {
		resources.getIdentifier(name, "drawable", context.packageName)
	} catch (e: Resources.NotFoundException) {
		Timber.w(e, "getDrawableRes failed")
		NO_RESOURCE
	}

	private fun getDrawable(resId: Int): Drawable? = try {
		ContextCompat.getDrawable(context, resId)
	} catch (e: Resources.NotFoundException) {
		Timber.w(e, "getDrawable failed")
		null
	}

	private fun getMenuItemColorForState(enabled: Boolean): Int = when (enabled) {
		true -> _menuItemColor
		// Alpha 127 out of 255 is about half opacity, so black 0xFF000000 becomes 0x7F000000 for a
		// disabled item.
		false -> ColorUtils.setAlphaComponent(_menuItemColor, 127)
	}

	fun inflateMenu(resId: Int) {
		toolBar.inflateMenu(resId)
		// Re-tints every item, including the ones just inflated, which would otherwise carry no
		// tint.
		setMenuItemColor(_menuItemColor)
	}

	private fun initViews() {
		inflate(context, R.layout.app_bar_layout, this)
		toolBar = findViewById<Toolbar>(R.id.toolbar)!!
		toolBarText = findViewById<TextView>(R.id.toolbarTitle)!!
		logoImage = findViewById<ImageView>(R.id.logoImage)!!

		// Uses navIconMode and the colours already read; with NONE this clears the navigation
		// icon.
		setNavigationIconColor(navIconColor)
		setOverflowIconColor(_menuItemColor)

		applyColors()
		when (displayMode) {
			DisplayMode.PLAIN_TEXT -> showTitleText()
			// Falls back to the title text when neither the artist logo nor the launcher icon
			// resolves.
			DisplayMode.LOGO -> getLogo()?.let { setupLogo(it) } ?: showTitleText()
		}
	}

	private fun readAttributes(attrs: AttributeSet?) {
		context.obtainStyledAttributes(attrs, R.styleable.AppBarLayout, R.attr.appBarStyle, 0).run {
			val defaultDisplayMode = DisplayMode.PLAIN_TEXT
			// The integer is an ordinal in enum declaration order (0 is PLAIN_TEXT, 1 is LOGO),
			// and -1 marks the attribute as unset.
			val displayModeOrdinal = getInt(R.styleable.AppBarLayout_displayMode, -1)
			displayMode = if (displayModeOrdinal >= 0) DisplayMode.values()[displayModeOrdinal] else defaultDisplayMode
			val defaultNavIconMode = NavIconMode.NONE
			val navIconModeOrdinal = getInt(R.styleable.AppBarLayout_navIconMode, -1)
			navIconMode = if (navIconModeOrdinal >= 0) NavIconMode.values()[navIconModeOrdinal] else defaultNavIconMode
			val transparent = ContextCompat.getColor(context, android.R.color.transparent)
			toolbarBackground = getColor(R.styleable.AppBarLayout_toolbarBackground, transparent)
			val black = ContextCompat.getColor(context, android.R.color.black)
			titleTextColor = getColor(R.styleable.AppBarLayout_titleTextColor, black)
			navIconColor = getColor(R.styleable.AppBarLayout_navIconColor, black)
			_menuItemColor = getColor(R.styleable.AppBarLayout_menuItemColor, black)
			// A string resource is resolved through the context; otherwise the raw attribute
			// string is used, which may be null.
			title = getResourceId(R.styleable.AppBarLayout_title, NO_RESOURCE).let { if (it == NO_RESOURCE) getString(R.styleable.AppBarLayout_title) else context.getString(it) }
			// Comes after every read, since the typed array must not be used once recycled.
			recycle()
		}

		initViews()
	}

	private fun applyColors() {
		toolBarText.setTextColor(titleTextColor)
		// Replaces the background of this whole layout, not only the toolbar's.
		background = ColorDrawable(toolbarBackground)
	}

	private fun showTitleText() {
		logoImage.visibility = View.GONE
		toolBarText.visibility = View.VISIBLE
		toolBarText.text = title
	}

	private fun tintMenuItem(itemId: Int) {
		toolBar.menu.findItem(itemId)?.run {
			val color = getMenuItemColorForState(isEnabled)
			title = SpannableStringBuilder().color(color) { append(title?.toString()) }
			iconTintMode = PorterDuff.Mode.SRC_IN
			// The colour is fixed here from isEnabled, so an item enabled or disabled later keeps
			// its old tint until setMenuItemColor runs again.
			iconTintList = ColorStateList.valueOf(color)
		}
	}

	fun setMenuItemColor(color: Int) {
		_menuItemColor = color
		for (index in 0 until toolBar.menu.size()) {
			tintMenuItem(toolBar.menu.getItem(index).itemId)
		}
	}

	fun setNavIconMode(navIconMode: NavIconMode) {
		this.navIconMode = navIconMode
		setNavigationIconColor(navIconColor)
	}

	fun setNavigationIconColor(color: Int) {
		navIconColor = color
		val iconResId = when (navIconMode) {
			// 0 means no icon, and passing null below removes any navigation icon already set.
			NavIconMode.NONE -> 0
			NavIconMode.BACK -> R.drawable.ic_nav_back
			NavIconMode.CLOSE -> R.drawable.ic_nav_close
		}
		toolBar.setNavigationIcon(
			if (iconResId != 0) ContextCompat.getDrawable(context, iconResId)?.apply { DrawableCompat.setTint(this, color) }
			else null
		)
	}

	fun setOverflowIconColor(color: Int) {
		toolBar.overflowIcon?.let { DrawableCompat.setTint(it, color) }
	}

	enum class DisplayMode {
		PLAIN_TEXT,
		LOGO
	}

	enum class NavIconMode {
		NONE,
		BACK,
		CLOSE
	}

	companion object {
		/**
		 * Sentinel for an unresolved resource: it is the getResourceId default and the value
		 * returned when the identifier lookup throws.
		 */
		private const val NO_RESOURCE = -1
	}
}
