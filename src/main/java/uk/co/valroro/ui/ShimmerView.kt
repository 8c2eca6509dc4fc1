/*
 * Paints a two-color gradient that slides across a circle, pill or rounded rectangle and redraws
 * itself without end. Colors and shape are resolved once at construction from theme defaults and
 * XML attributes. onDraw then derives the gradient position from a clock kept in the companion, so
 * all instances move in step. Each draw posts the next invalidate.
 */
package uk.co.valroro.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import app.divider.ImageShape
import app.resources.StyleableAttrs
import app.styling.appComponent
import app.styling.withAlphaFloat
import app.styling.withStyledAttributes
import dimens.Dimens
import kotlin.math.min

class ShimmerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        /**
         * Shared by every instance and reset whenever elapsed time passes cycleDuration.
         */
        private var lastResetTime = System.currentTimeMillis()
        private var cycleDuration = 1000f

        /**
         * Looked up by the shape attribute minus one, so only values 1 to 3 are valid.
         */
        val shimmerShapes = listOf(
            ImageShape.CIRCLE,
            ImageShape.OVAL,
            ImageShape.ROUND_RECT,
        )
    }

    var color1: Int = 0
    var color2: Int = 0

    private val _p = Paint()
    val p get() = _p
    var shimmerShape = ImageShape.OVAL

    init {
        initAttributes(context, attrs)
    }

    /**
     * Values starting with # or @ go through getColorStateList; others are parsed as an integer
     * for colorAt, throwing NumberFormatException if not numeric.
     */
    private fun TypedArray.resolveColorAttr(attr: Int, default: Int): Int {
        var color = default
        if (this.hasValue(attr)) {
            val value = this.getString(attr)!!
            if (value.startsWith("#") || value.startsWith("@")) {
                color = this.getColorStateList(attr)!!.defaultColor
            } else {
                color = appComponent.colorAt(Integer.parseInt(value))
            }
        }
        return color
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        color1 = appComponent.color("wall_text")
        color2 = appComponent.color("wall_background")
        context.withStyledAttributes(attrs, StyleableAttrs.ShimmerView) {
            // attribute indices: 0 first color, 1 second color, 2 shape (1-based)
            color1 = it.resolveColorAttr(0, color1)
            color2 = it.resolveColorAttr(1, color2)
            if (it.hasValue(2)) {
                val index = it.getInt(2, 1)
                shimmerShape = shimmerShapes[index - 1]
            }
        }
        // Applied after attributes are read, so color1 gets this alpha whether it came from the
        // theme or XML; color2 keeps its own.
        val alpha = 0.1f
        color1 = color1.withAlphaFloat(alpha)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {

        val currentTime = System.currentTimeMillis()
        val animationTime = (currentTime - lastResetTime).toFloat()
        if (animationTime > cycleDuration) {
            lastResetTime = currentTime
        }

        // E.g. 1020 ms elapsed on the resetting frame gives 20 / 1000 = 0.02.
        var animationProgress = animationTime % cycleDuration / cycleDuration
        if (animationProgress > 1.0f) animationProgress = 0f

        val animatedColors = intArrayOf(color1, color2, color1, color2)
        // The gradient always spans three widths and slides left: progress 0 runs from 0 to 3w,
        // progress 1.0 (500 ms in) from -w to 2w.
        val progress = animationProgress * 2f
        val px = -progress * width
        val outOfScreenMultiplier = 3f
        val px2 = (outOfScreenMultiplier - progress) * width
        val gradient = LinearGradient(
            px, height * .5f, px2, height * .5f,
            animatedColors, floatArrayOf(0.0f, .33f, .66f, 1.0f),
            Shader.TileMode.CLAMP
        )
        p.isDither = true
        p.shader = gradient

        // Shapes not listed here draw nothing.
        when (shimmerShape) {
            ImageShape.ROUND_RECT -> {
                val r = Dimens.dpToPx(this, 5)
                canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, p)
            }
            ImageShape.OVAL -> {
                // Half the height as radius rounds the short ends into a pill.
                val r = height.toFloat() / 2
                canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, p)
            }
            ImageShape.CIRCLE -> {
                val r = (min(width, height).toFloat()) / 2
                canvas.drawCircle(width.toFloat() / 2, height.toFloat() / 2, r, p)
            }
        }

        postDelayed({
            invalidate()
        }, 16)
    }
}
