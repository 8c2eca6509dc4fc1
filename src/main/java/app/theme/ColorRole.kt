package app.theme

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import uk.co.valroro.cvgnation.R

/**
 * All relevant color roles.
 */
enum class ColorRole(val actualName: String, @AttrRes val attrRes: Int, @ColorRes val colorRes: Int) {
    /**
     * actualName is the key into ColorStore.store. It has to stay unique and stable, or stored
     * overrides will be lost.
     */
    POST_BACKGROUND("postBackground", R.attr.postBackground, R.color.post_background),
    POST_DETAIL("postDetail", R.attr.postDetail, R.color.post_detail),
    POST_TEXT("postText", R.attr.postText, R.color.post_text),
    /** Defines the tint of the overscroll edge effects. */
    POST_TINT("postTint", R.attr.postTint, R.color.post_tint),
    TOP_BAR_BACKGROUND("topBarBackground", R.attr.topBarBackground, R.color.top_bar_background),
    TOP_BAR_TEXT("topBarText", R.attr.topBarText, R.color.top_bar_text),
    TOP_BAR_TINT("topBarTint", R.attr.topBarTint, R.color.top_bar_tint),
    WALL_BACKGROUND("wallBackground", R.attr.wallBackground, R.color.wall_background),
    WALL_DETAIL("wallDetail", R.attr.wallDetail, R.color.wall_detail),
    WALL_TEXT("wallText", R.attr.wallText, R.color.wall_text),
    WALL_TINT("wallTint", R.attr.wallTint, R.color.wall_tint);

    /**
     * Resolves the color from resources.
     */
    private fun fromResources(context: Context): String {
        val colorInt = ContextCompat.getColor(context, colorRes)
        // The ARGB int is formatted as 8 hex digits, padded with leading zeros. For example
        // 0xFF112233 gives "#ff112233", and 0x00112233 gives "#00112233".
        return String.format("#%08x", colorInt)
    }

    /** Returns the color of this [ColorRole], falling back to the color resource. */
    fun colorInt(context: Context): Int {
        val stored = RawColorSource.store[actualName]
        return Color.parseColor(stored ?: fromResources(context))
    }

    /** Returns the stored color of this [ColorRole]. */
    val colorInt: Int
        get() = Color.parseColor(RawColorSource.store[actualName])

    /** Overrides the color stored in this [ColorRole] with [colorHex]. */
    fun override(colorHex: String) {
        RawColorSource.store[actualName] = colorHex
    }
}
