/*
 * Gives contexts, views and fragments the same appComponent() ThemeManager under several names,
 * and applies TypedArray attributes to views. A value starting with # or @ is resolved by
 * TypedArray itself; any other value is parsed as an integer id and looked up in the ThemeManager.
 * Each setter does nothing when the attribute is absent, so the view keeps its current background,
 * text size or tint.
 */
package app.styling

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.drawables.ThemeManager

val Context.appComponent: ThemeManager
    get() = appComponent()

val View.appComponent: ThemeManager
    get() = appComponent()

fun appComponent(context: Context): ThemeManager = context.appComponent()

fun appComponent(view: View): ThemeManager = view.appComponent()

fun appStyle(context: Context): ThemeManager = context.appComponent()

fun Fragment.styleAttrs(): ThemeManager = appComponent()

fun Fragment.customTheme(): ThemeManager = appComponent()

object StyleAttrs {
    fun from(context: Context): ThemeManager = context.appComponent()
}

/**
 * Reads the colour at [index]: a literal colour or a colour resource ("#..." or "@...") as it is,
 * anything else as a numeric ThemeManager colour id.
 */
private fun TypedArray.themedColor(view: View, index: Int): Int {
    // Every caller shown checks hasValue first. A value that has neither prefix and is not numeric
    // makes toInt throw NumberFormatException.
    val rawValue = getString(index)!!
    return if (rawValue.startsWith("#") || rawValue.startsWith("@")) {
        // Only the state list's default colour is used, so state-dependent colours collapse to a
        // single colour.
        getColorStateList(index)!!.defaultColor
    } else {
        view.appComponent().getColorForId(rawValue.toInt())
    }
}

fun TypedArray.setBackgroundColorAttr(view: View, index: Int) {
    if (hasValue(index)) {
        view.setBackgroundColor(themedColor(view, index))
    }
}

/**
 * A drawable resource ("@...") or colour ("#...") is set as it is; anything else is a numeric
 * ThemeManager drawable id.
 */
fun TypedArray.setBackground(view: View, index: Int) {
    if (hasValue(index)) {
        val rawValue = getString(index)!!
        view.background = if (rawValue.startsWith("#") || rawValue.startsWith("@")) {
            getDrawable(index)
        } else {
            view.appComponent().getDrawableForId(rawValue.toInt())
        }
    }
}

fun TypedArray.setTextSize(view: TextView, index: Int) {
    if (hasValue(index)) {
        // getDimension returns pixels, hence COMPLEX_UNIT_PX; the view's current size is the
        // fallback.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(index, view.textSize))
    }
}

fun TypedArray.setEditTextBackgroundTint(view: EditText, index: Int) {
    if (hasValue(index)) {
        view.backgroundTintList = ColorStateList.valueOf(themedColor(view, index))
    }
}
