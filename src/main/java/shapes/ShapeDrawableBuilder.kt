/*
 * Collects a shape's settings in fields through chained setters and turns them into a new
 * GradientDrawable on each build(). Since build copies plain values, one builder can make several
 * drawables, and later setter calls don't change drawables already built.
 */
package shapes

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

/**
 * Fluent builder of a [GradientDrawable] shape. Sizes are in pixels. A [bordered] shape is drawn as
 * a one-pixel stroke of [strokeColor] with no fill; otherwise it is filled with [fillColor]. Each
 * corner radius falls back to [cornerRadius] unless set on its own.
 */
class ShapeDrawableBuilder {

    private var shape = GradientDrawable.RECTANGLE
    @ColorInt private var fillColor: Int = Color.TRANSPARENT
    @ColorInt private var strokeColor: Int = Color.TRANSPARENT
    private var bordered = false
    private var cornerRadius = 0
    private var topLeftRadius: Int? = null
    private var topRightRadius: Int? = null
    private var bottomLeftRadius: Int? = null
    private var bottomRightRadius: Int? = null

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }

    fun fillColor(@ColorInt color: Int) = apply { fillColor = color }

    /**
     * There is no call that turns it off; once set, build() ignores fillColor.
     */
    fun bordered() = apply { bordered = true }

    fun strokeColor(@ColorInt color: Int) = apply { strokeColor = color }

    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }

    fun topLeftRadius(radius: Int) = apply { topLeftRadius = radius }

    fun topRightRadius(radius: Int) = apply { topRightRadius = radius }

    fun bottomLeftRadius(radius: Int) = apply { bottomLeftRadius = radius }

    fun bottomRightRadius(radius: Int) = apply { bottomRightRadius = radius }

    fun build(): Drawable = GradientDrawable().apply {
        shape = this@ShapeDrawableBuilder.shape
        if (bordered) {
            setColor(Color.TRANSPARENT)
            setStroke(1, strokeColor)
        } else {
            setColor(fillColor)
        }
        // Example: cornerRadius(8) with topLeftRadius(0) gives 0 at the top left and 8 at the
        // other three corners.
        val topLeft = (topLeftRadius ?: cornerRadius).toFloat()
        val topRight = (topRightRadius ?: cornerRadius).toFloat()
        val bottomRight = (bottomRightRadius ?: cornerRadius).toFloat()
        val bottomLeft = (bottomLeftRadius ?: cornerRadius).toFloat()
        // GradientDrawable takes an x and a y radius per corner, clockwise from the top left, so
        // each value goes in twice.
        cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    }
}
