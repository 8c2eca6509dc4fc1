/*
 * Draws a run of text as a badge inside a text layout: a filled rounded rectangle, an optional
 * icon picture at its left, then the text in bold. draw paints the background first because the
 * rectangle it returns positions both the icon and the text. The icon step returns the offsets
 * that push the text to its right. getSize and the background both use measureWidth, so the space
 * the layout reserves matches the rectangle that is painted.
 */
package app.badge

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan

class BadgeSpan(
    private val iconSize: Float,
    private val textSize: Float,
    private val backgroundColor: Int,
    private val padding: Float,
    private val textColor: Int,
    private val icon: Picture? = null,
) : ReplacementSpan() {

    // Paint for the badge text.
    private val textPaint = TextPaint().also {
        it.textSize = textSize
        it.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        it.color = textColor
    }

    /**
     * Given the badge text size so that drawBackground, which measures text with this paint, gets
     * the same width that getSize reports.
     */
    private val backgroundPaint = Paint().also {
        it.textSize = textSize
        it.color = backgroundColor
    }

    private fun drawBackground(text: CharSequence, start: Int, end: Int, x: Float, bottom: Int, canvas: Canvas): RectF {
        val width = measureWidth(backgroundPaint, text, start, end)
        // The badge is as tall as the text size plus padding above and below, and it sits on the
        // line's bottom. With textSize 12 and padding 4 it is 20 high, with a corner radius of 5.
        val totalHeight = textSize + (2 * padding)
        // We use round corners that are 25% the total height.
        val roundCorners = totalHeight / 4
        val top = bottom.toFloat() - totalHeight
                  val rect = RectF(x, top, x + width, bottom.toFloat())
        canvas.drawRoundRect(rect, roundCorners, roundCorners, backgroundPaint)
        return rect
    }

    private fun drawIcon(picture: Picture, rect: RectF, x: Float, canvas: Canvas): Pair<Int, Float> {
        // Scales the picture to iconSize high and keeps its aspect ratio, so a 32x16 picture at
        // iconSize 16 is 32 wide.
        val iconWidth = (iconSize / picture.height) * picture.width
        // Draw the icon "flush" to the left-hand side plus padding.
        val bottom: Float = rect.bottom - padding
        val top = bottom - iconSize
        val left = x + padding
        val right = left + iconWidth
        val iconRect = RectF(left, top, right, bottom)
        val sketchyRect = Rect()
        // drawPicture is given integer bounds here, so the float rectangle is rounded outward to
        // whole pixels.
        iconRect.roundOut(sketchyRect)
        canvas.drawPicture(picture, sketchyRect)
        // The text starts after the padding and the icon.
        return (padding.toInt() to iconWidth)
    }

    private fun drawText(
        text: CharSequence,
        start: Int,
        end: Int,
        rect: RectF,
        canvas: Canvas,
        x: Float,
        iconWidth: Float,
        iconPadding: Int,
    ) {
        val fullText = text.subSequence(start, end).toString()
        if (fullText.isBlank()) return
        val fontMetrics = Paint.FontMetrics()
        textPaint.getFontMetrics(fontMetrics)
        val textHeight = fontMetrics.bottom - fontMetrics.top
        // Puts the baseline above the rectangle's bottom by the gap between the badge height and
        // the font's top-to-bottom height.
        val y = rect.bottom - (rect.height() - textHeight)
        // The text starts after the leading padding, the icon width and the returned icon padding.
        // Both offsets are zero when there is no icon.
        canvas.drawText(text, start, end, x + padding + iconWidth + iconPadding, y, textPaint)
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val rect = drawBackground(text, start, end, x, bottom, canvas)
        val offset: Pair<Int, Float> = when {
            icon != null -> drawIcon(icon, rect, x, canvas)
            else -> 0 to 0f
        }
        drawText(text, start, end, rect, canvas, x, offset.second, offset.first)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        // Measure with the badge's own text size.
        paint.textSize = textSize
        return measureWidth(paint, text, start, end)
    }

    private fun measureWidth(paint: Paint, text: CharSequence, start: Int, end: Int): Int {
        // Compute the total width.
        val iconWidth: Float = when {
            icon != null -> (iconSize / icon.height) * icon.width + padding.toInt()
            else -> 0f
        }
        val textWidth: Int = when {
            text.subSequence(start, end).toString().isNotBlank() -> paint.measureText(text, start, end).toInt()
            else -> return (padding.toInt() + iconWidth.toInt())
        }
        // The icon width already includes one padding. With padding 4, a 16-wide icon (20 with its
        // padding) and text 30 wide, the result is 4 + (4 + 20 + 4 + 30) = 62. Blank text returns
        // early with only padding plus icon width, which is 24.
        return padding.toInt() + (padding.toInt() + iconWidth.toInt() + padding.toInt() + textWidth)
    }
}
