/*
 * Applies colors, tints and drawables read from styled attributes onto views. Most setters read
 * the attribute as text: a value starting with '#' or '@' is resolved as a color through the
 * TypedArray, while any other text is parsed as an integer id and looked up in the application's
 * ThemeManager. withStyledAttributes obtains the TypedArray, passes it to the caller's block and
 * recycles it afterwards, so the setters belong inside that block.
 */
package app.styling

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.drawables.ThemeManager
import app.util.TextStyler
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber
import uk.co.valroro.application.DiscipleApplication

/**
 * Mixes each 8-bit channel linearly, with ratio weighting color and 1 - ratio weighting bgColor;
 * e.g. ratio 0.25 with channels 200 and 40 gives 200*0.25 + 40*0.75 = 80. The alpha bytes of both
 * inputs are ignored.
 */
fun blendColors(ratio: Float, color: Int, bgColor: Int): Int {
    var r: Int
    var g: Int
    var b: Int
    val inRatio = 1.0f - ratio
    // toInt truncates toward zero, so a blended 80.9 becomes 80.
    r = ((color and 0xff) * ratio + (bgColor and 0xff) * inRatio).toInt()
    g = ((color shr 8 and 0xff) * ratio + (bgColor shr 8 and 0xff) * inRatio).toInt()
    b = ((color shr 16 and 0xff) * ratio + (bgColor shr 16 and 0xff) * inRatio).toInt()
    r = Math.min(r, 255)
    g = Math.min(g, 255)
    b = Math.min(b, 255)
    // the blended color is always fully opaque
    return (r + (g shl 8) + (b shl 16) + 0xff000000L).toInt()
}

/**
 * Each appComponent overload reaches the ThemeManager through the application context, which must
 * be a DiscipleApplication or the cast throws; this one also throws when the fragment has no
 * context.
 */
fun Fragment.appComponent(): ThemeManager {
    return (context!!.applicationContext as DiscipleApplication).customTheme
}

fun View.appComponent(): ThemeManager {
    return (context.applicationContext as DiscipleApplication).customTheme
}

fun Context.appComponent(): ThemeManager {
    return (applicationContext as DiscipleApplication).customTheme
}

fun Activity.appComponent(): ThemeManager {
    return (applicationContext as DiscipleApplication).customTheme
}

/**
 * The receiver is the alpha fraction and the argument the color; unlike withAlphaFraction it
 * truncates, so 0.5 gives 127 (0x7F), not 128.
 */
fun @receiver:FloatRange(from = 0.0, to = 1.0) Float.withAlpha(color: Int): Int {
    val alpha = (255.0f * this).toInt()
    return (alpha shl 24) or (color and 0xffffff)
}

fun  TypedArray.setBackgroundAlpha(view: View, index: Int) {
    if (this.hasValue(index)) {
        // The attribute text is parsed as a fraction, e.g. "0.4" sets the background alpha to 102;
        // a view with no background drawable throws here.
        val anim = this.getString(index)!!.toFloat()
        view.background.alpha = (anim * 255.0f).toInt()
    }
}

/**
 * alphaIndex is optional; the default of -1 means no alpha attribute is read and the color keeps
 * full opacity.
 */
fun  TypedArray.setBackgroundColor(view: View, index: Int, alphaIndex: Int = -1) {
    if (this.hasValue(index)) {
        // An alpha below 1 replaces the resolved color's own alpha byte; exactly 1 leaves the
        // color untouched.
        val alpha = if (alphaIndex > -1) this.getFloat(alphaIndex, 1f) else 1f
        val rawValue = this.getString(index)!!
        // Literal colors and resource references go through getColorStateList, and only its
        // default color is used.
        if (rawValue.startsWith("#") || rawValue.startsWith("@")) {
            // Reads the color from attribute index.
            val colorStateList = this.getColorStateList(index)
            view.setBackgroundColor(colorStateList!!.defaultColor.let {
                if (alpha < 1f) alpha.withAlpha(it) else it
            })
        } else {
            // Any other text must be a decimal integer id for ThemeManager, otherwise toInt throws
            // NumberFormatException.
            val theResourceId = rawValue.toInt()
            val theColor = view.appComponent().getColorForId(theResourceId)
            view.setBackgroundColor(theColor.let {
                if (alpha < 1f) alpha.withAlpha(it) else it
            })
        }
    }
}

/**
 * The literal branch passes the whole ColorStateList, keeping its state colors, while the themed
 * branch sets one color.
 */
fun  TypedArray.setCardBackgroundColor(view: CardView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.setCardBackgroundColor(colorStateList!!)
        } else {
            val theResourceId = rawValue.toInt()
            val theColor = view.appComponent().getColorForId(theResourceId)
            view.setCardBackgroundColor(theColor)
        }
    }
}

fun  TypedArray.setBackgroundTint(view: View, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            // mutate gives this view its own drawable state, so the tint does not carry over to
            // other views sharing the drawable.
            view.background.mutate().setTint(colorStateList!!.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            val theColor = view.appComponent().getColorForId(theResourceId)
            view.background.mutate().setTint(theColor)
        }
    }
}

fun  TypedArray.setBackgroundTintList(view: View, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            // Both the not-active and the active entry hold the same color, so the tint stays the
            // same whether or not that state is set.
            val trueColorStates = android.content.res.ColorStateList(
                    arrayOf(
                            intArrayOf(-android.R.attr.state_active)
                            , intArrayOf(android.R.attr.state_active)
                    )
                    , intArrayOf(colorStateList!!.defaultColor, colorStateList.defaultColor))
            view.backgroundTintList = trueColorStates
        } else {
            val theResourceId = rawValue.toInt()
            val theColor = view.appComponent().getColorForId(theResourceId)
            val colorStates = android.content.res.ColorStateList(
                    arrayOf(
                            intArrayOf(-android.R.attr.state_active)
                            , intArrayOf(android.R.attr.state_active)
                    )
                    , intArrayOf(theColor, theColor))
            view.backgroundTintList = colorStates
        }
    }
}

fun  TypedArray.setStrokeColor(view: MaterialCardView, index: Int, alphaIndex: Int) {
    if (this.hasValue(index)) {
        // Unlike setBackgroundColor, alphaIndex is required; a missing alpha value falls back to 1
        // and leaves the color unchanged.
        val alpha = this.getFloat(alphaIndex, 1f)
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            val theColor = colorStateList!!.defaultColor
            Timber.i("COMPLEX COLOR")
            view.strokeColor = theColor.let {
                if (alpha < 1f) alpha.withAlpha(it) else it
            }
        } else {
            val theResourceId = rawValue.toInt()
            var theColor = view.appComponent().getColorForId(theResourceId)
            Timber.i("COMPLEX COLOR")
            view.strokeColor = theColor.let {
                if (alpha < 1f) alpha.withAlpha(it) else it
            }
        }
    }
}

/**
 * Any state list is collapsed to its default color, giving the counter one color in every state.
 */
fun  TypedArray.setCounterTextColor(view: TextInputLayout, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.counterTextColor = android.content.res.ColorStateList.valueOf(colorStateList!!.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            val theColorRes = view.appComponent().getColorForId(theResourceId)
            view.counterTextColor = android.content.res.ColorStateList.valueOf(theColorRes)
        }
    }
}

fun  TypedArray.setCompoundDrawablesColor(view: TextView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)!!
            val drawables = view.compoundDrawables
            // The four slots are left, top, right and bottom; empty slots are skipped, and SRC_IN
            // paints each drawable's shape in the single color.
            for (i in 0..3) {
                if (drawables[i] != null) {
                    drawables[i].colorFilter = PorterDuffColorFilter(colorStateList.defaultColor, PorterDuff.Mode.SRC_IN)
                }
            }
        } else {
            val theResourceId = rawValue.toInt()
            val theColorRes = view.appComponent().getColorForId(theResourceId)
            val drawables = view.compoundDrawables
            for (i in 0..3) {
                if (drawables[i] != null) {
                    drawables[i].colorFilter = PorterDuffColorFilter(theColorRes, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }
}

fun  TypedArray.setHelperTextColor(view: TextInputLayout, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.setHelperTextColor(android.content.res.ColorStateList.valueOf(colorStateList!!.defaultColor))
        } else {
            val theResourceId = rawValue.toInt()
            val theColorRes = view.appComponent().getColorForId(theResourceId)
            view.setHelperTextColor(android.content.res.ColorStateList.valueOf(theColorRes))
        }
    }
}

/**
 * Both branches hand just one color, never a state list, to TextStyler.setCursorColor.
 */
fun  TypedArray.setCursorColor(view: EditText, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            TextStyler.setCursorColor(view, colorStateList!!.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            val theColorRes = view.appComponent().getColorForId(theResourceId)
            TextStyler.setCursorColor(view, theColorRes)
        }
    }
}

/**
 * Both hint color properties get the same single color, so the hint does not change color between
 * states.
 */
fun  TypedArray.setHintColors(view: TextInputLayout, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.hintTextColor = android.content.res.ColorStateList.valueOf(colorStateList!!.defaultColor)
            view.defaultHintTextColor = android.content.res.ColorStateList.valueOf(colorStateList.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            val theColorRes = view.appComponent().getColorForId(theResourceId)
            view.hintTextColor = android.content.res.ColorStateList.valueOf(theColorRes)
            view.defaultHintTextColor = android.content.res.ColorStateList.valueOf(theColorRes)
        }
    }
}

/**
 * alphaIndex defaults to 0, the first attribute of the styled array, rather than to a "no alpha"
 * marker.
 */
fun  TypedArray.setImageTint(view: ImageView, index: Int, alphaIndex: Int = 0) {
    if (this.hasValue(index)) {
        val alpha = this.getFloat(alphaIndex, 1f)
        val rawValue = this.getString(index)
        var tintColor = if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            val defaultColor = colorStateList!!.defaultColor
            Timber.i("COMPLEX COLOR")
            defaultColor
        } else {
            val theResourceId = rawValue.toInt()
            val theColor = view.appComponent().getColorForId(theResourceId)
            Timber.i("COMPLEX COLOR")
            theColor
        }
        // As in setBackgroundColor, only an alpha below 1 overwrites the resolved color's alpha
        // byte.
        if (alpha < 1f) {
            tintColor = alpha.withAlpha(tintColor)
        }
        // Vector drawables use SRC_IN so the color replaces their fill; other drawables use
        // setColorFilter's default SRC_ATOP mode.
        if (view.drawable is VectorDrawable) {
            view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        } else {
            view.setColorFilter(tintColor)
        }
    }
}

/**
 * The attribute text is always parsed as an integer id and resolved to a drawable by ThemeManager;
 * there is no '#'/'@' branch.
 */
fun  TypedArray.setImageDrawableRes(view: ImageView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        view.setImageDrawable(view.appComponent().getDrawableForId(rawValue!!.toInt()))
    }
}

/**
 * Same id-only lookup as setImageDrawableRes, replacing the whole background drawable.
 */
fun  TypedArray.setBackgroundRes(view: View, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        view.background = view.appComponent().getDrawableForId(rawValue!!.toInt())
    }
}

/**
 * Uses only the default color, so state colors such as pressed or disabled are flattened to one.
 */
fun  TypedArray.setTextColor(view: TextView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.setTextColor(colorStateList!!.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            view.setTextColor(view.appComponent().getColorForId(theResourceId))
        }
    }
}

/**
 * Same resolution as setTextColor, applied to link text.
 */
fun  TypedArray.setLinkTextColor(view: TextView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        if (rawValue!!.startsWith("#") || rawValue.startsWith("@")) {
            val colorStateList = this.getColorStateList(index)
            view.setLinkTextColor(colorStateList!!.defaultColor)
        } else {
            val theResourceId = rawValue.toInt()
            view.setLinkTextColor(view.appComponent().getColorForId(theResourceId))
        }
    }
}

/**
 * Passes ThemeManager's getColorStateList result for the parsed id straight to setTextColor, with
 * no '#'/'@' branch.
 */
fun  TypedArray.setTextColorRes(view: TextView, index: Int) {
    if (this.hasValue(index)) {
        val rawValue = this.getString(index)
        view.setTextColor(view.appComponent().getColorStateList(rawValue!!.toInt()))
    }
}

/**
 * The default style attribute and resource are both 0, so only attrs and the current theme supply
 * values.
 */
inline fun  Context.withStyledAttributes(
    attrs: AttributeSet?,
    id: IntArray,
    onStyle: (TypedArray) -> Unit
) {
    theme.obtainStyledAttributes(attrs, id, 0, 0).apply {
        onStyle(this)
        // recycle runs right after onStyle returns, so the TypedArray must not be kept or used
        // once the block has finished.
        recycle()
    }
}
