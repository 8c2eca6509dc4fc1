package app.theme

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes

/**
 * All relevant color roles.
 */
enum class ColorRole(val actualName: String, @AttrRes val attrRes: Int, @ColorRes val colorRes: Int) {
    /**
     * actualName is the key into ColorStore.store. It has to stay unique and stable, or stored
     * overrides will be lost.
     */
    POST_BACKGROUND("postBackground", cn.a_2.a, cn.b_2.a),
    POST_DETAIL("postDetail", cn.a_2.b, cn.b_2.b),
    POST_TEXT("postText", cn.a_2.c, cn.b_2.c),
    /** Defines the tint of the overscroll edge effects. */
    POST_TINT("postTint", cn.a_2.d, cn.b_2.d),
    TOP_BAR_BACKGROUND("topBarBackground", cn.a_2.e, cn.b_2.e),
    TOP_BAR_TEXT("topBarText", cn.a_2.f, cn.b_2.f),
    TOP_BAR_TINT("topBarTint", cn.a_2.g, cn.b_2.g),
    WALL_BACKGROUND("wallBackground", cn.a_2.h, cn.b_2.h),
    WALL_DETAIL("wallDetail", cn.a_2.i, cn.b_2.i),
    WALL_TEXT("wallText", cn.a_2.j, cn.b_2.j),
    WALL_TINT("wallTint", cn.a_2.k, cn.b_2.k);

    /**
     * Resolves the color from resources.
     */
    private fun fromResources(context: Context): String {
        val colorInt = g0.a_2.c(context, colorRes)
        // toHexString of the ARGB int gives 8 digits when alpha is at least 0x10. For example
        // 0xFF112233 gives "#ff112233". A lower alpha drops leading zeros and produces a string
        // that parseColor rejects.
        return "#" + Integer.toHexString(colorInt)
    }

    /** Returns the color of this [ColorRole], falling back to the color resource. */
    fun colorInt(context: Context): Int {
        val stored = ColorStore.store[actualName]
        return Color.parseColor(stored ?: fromResources(context))
    }

    /** Returns the stored color of this [ColorRole]. */
    val colorInt: Int
        get() = Color.parseColor(ColorStore.store[actualName])

    /** Overrides the color stored in this [ColorRole] with [colorHex]. */
    fun override(colorHex: String) {
        ColorStore.store[actualName] = colorHex
    }
}
