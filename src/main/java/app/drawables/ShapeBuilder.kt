/*
 * Collects shape settings through chained setters and turns them into one drawable in build. build
 * makes the plain shape with createShape, then wraps it step by step: a pressed state list when
 * outlineColor is set, a shadow layer when elevated, a ripple when a ripple colour is allowed, and
 * an inset last. Each wrapper takes the previous result as its content, so the inset encloses
 * everything and the ripple covers the shadow too. The pressed shape comes from a second
 * createShape call, so it has the same corners and stroke as the normal one.
 */
package app.drawables

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt

/**
 * Fluent builder of a [GradientDrawable] shape. Sizes are in pixels.
 *
 * The fill is a gradient when a start and an end colour are given and [solid] was not called;
 * otherwise it is [solidColor]. A stroke is drawn when a stroke colour is given, unless [noStroke]
 * was called. [outlineColor] is the fill shown while the view is pressed. A ripple of
 * [rippleColor] is laid over the shape when a ripple colour is given, unless `ripple(false)` was
 * called. [elevated] puts a soft shadow edge under the shape and [inset] insets the whole result.
 */
class ShapeBuilder {

    /**
     * Rectangle unless oval is called, and the corner radius only takes effect on rectangles.
     */
    private var shape = GradientDrawable.RECTANGLE
    private var solid = false
    /**
     * On by default, yet no stroke is drawn until strokeColor is also set.
     */
    private var stroke = true
    @ColorInt private var solidColor: Int = Color.TRANSPARENT
    @ColorInt private var strokeColor: Int? = null
    private var strokeWidth = 1
    @ColorInt private var gradientStart: Int? = null
    @ColorInt private var gradientCenter: Int? = null
    @ColorInt private var gradientEnd: Int? = null
    private var cornerRadius = 0
    /**
     * Null means ripple was never called, and a ripple is still drawn when rippleColor is set;
     * only false turns it off.
     */
    private var ripple: Boolean? = null
    @ColorInt private var rippleColor: Int? = null
    @ColorInt private var outlineColor: Int? = null
    private var elevated = false
    private var inset = 0

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }

    fun oval() = apply { shape = GradientDrawable.OVAL }

    fun solid() = apply { solid = true }

    fun noStroke() = apply { stroke = false }

    fun solidColor(@ColorInt color: Int) = apply { solidColor = color }

    fun strokeColor(@ColorInt color: Int) = apply { strokeColor = color }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    fun gradientStart(@ColorInt color: Int) = apply { gradientStart = color }

    fun gradientCenter(@ColorInt color: Int) = apply { gradientCenter = color }

    fun gradientEnd(@ColorInt color: Int) = apply { gradientEnd = color }

    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }

    fun ripple(enabled: Boolean) = apply { ripple = enabled }

    fun rippleColor(@ColorInt color: Int) = apply { rippleColor = color }

    fun outlineColor(@ColorInt color: Int) = apply { outlineColor = color }

    /**
     * Forwards to outlineColor unchanged, so the colour's own alpha is used as given.
     */
    fun outlineColorAlpha(@ColorInt color: Int) = outlineColor(color)

    fun elevated() = apply { elevated = true }

    fun inset(inset: Int) = apply { this.inset = inset }

    fun build(): Drawable {
        // The shape's normal look, which each step below may wrap.
        var result: Drawable = createShape(null)

        outlineColor?.let { pressedColor ->
            result = StateListDrawable().apply {
                // The pressed entry goes first because the empty-state entry after it matches
                // every state, pressed included.
                addState(intArrayOf(android.R.attr.state_pressed), createShape(pressedColor))
                // result is still the plain shape here, since the whole right-hand side is built
                // before result is reassigned.
                addState(intArrayOf(), result)
            }
        }

        if (elevated) {
            // A copy of the outline in the shadow colour, drawn under the shape.
            val shadow = GradientDrawable().apply {
                shape = this@ShapeBuilder.shape
                cornerRadius = this@ShapeBuilder.cornerRadius.toFloat()
                setColor(SHADOW_COLOR)
            }
            result = LayerDrawable(arrayOf(shadow, result)).apply {
                // Layer 1 (the shape) is lifted SHADOW_SIZE pixels off the bottom, so a strip of
                // the shadow layer shows beneath it: on bounds 48 px tall, the shape covers the
                // top 46 px and 2 px of shadow remain.
                setLayerInset(1, 0, 0, 0, SHADOW_SIZE)
            }
        }

        val color = rippleColor
        // Only ripple(false) turns the ripple off; a null or true ripple with a colour set draws
        // it.
        if (color != null && ripple != false) {
            // The mask limits the ripple to the shape's outline; only the mask's opacity matters,
            // so its fill is plain white.
            val mask = GradientDrawable().apply {
                shape = this@ShapeBuilder.shape
                cornerRadius = this@ShapeBuilder.cornerRadius.toFloat()
                setColor(Color.WHITE)
            }
            result = RippleDrawable(ColorStateList.valueOf(color), result, mask)
        }

        // An inset of zero or less leaves the drawable unwrapped, and a positive one applies to
        // all four sides.
        if (inset > 0) {
            result = InsetDrawable(result, inset)
        }
        return result
    }

    private fun createShape(@ColorInt fillOverride: Int?): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        // Ovals ignore the radius, and a zero radius keeps square corners.
        if (shape == GradientDrawable.RECTANGLE && cornerRadius > 0) {
            drawable.cornerRadius = cornerRadius.toFloat()
        }
        val start = gradientStart
        val end = gradientEnd
        // The pressed shape always gets a flat fill in its override colour. A gradient needs both
        // ends, and without a center colour it has two stops.
        if (fillOverride == null && !solid && start != null && end != null) {
            val center = gradientCenter
            drawable.colors = if (center != null) intArrayOf(start, center, end) else intArrayOf(start, end)
            drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        } else {
            drawable.setColor(fillOverride ?: solidColor)
        }
        val stroke = strokeColor
        // A stroke needs all three: stroke not turned off, a colour given and a positive width.
        if (this.stroke && stroke != null && strokeWidth > 0) {
            drawable.setStroke(strokeWidth, stroke)
        }
        return drawable
    }

    private companion object {
        /**
         * Fill of the shadow layer laid under an elevated shape.
         */
        const val SHADOW_COLOR = 0x1F000000
        const val SHADOW_SIZE = 2
    }
}
