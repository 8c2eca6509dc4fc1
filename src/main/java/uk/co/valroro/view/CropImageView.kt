/*
 * Shows a window of the drawable scaled to cover the padded view area, sliding that window by two
 * stored fractions. The matrix scale type is set at construction so the computed image matrix is
 * used. updateCropMatrix picks the covering scale, works out how much of the drawable fits,
 * offsets that region by the fractions and maps it onto the view. It runs on size and frame
 * changes; setPercents only stores values, which take effect at the next recompute.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A custom ImageView that allows image to by crop by percents
 */
class CropImageView(
    context: Context, attrs: AttributeSet
) : AppCompatImageView(context, attrs) {

    // current vertical and horizontal crop percents
    internal var mWidthPercent = 0f

    /**
     * 0 aligns the window with the drawable's left or top edge, and 1 aligns it with the right or
     * bottom edge.
     */
    internal var mHeightPercent = 0f

    init {
        applyMatrixScaleType()
    }

    fun updateCropMatrix() {
        val imageViewMatrix = imageMatrix
        val imageWidth = width - paddingLeft - paddingRight
        val imageHeight = height - paddingTop - paddingBottom
        val drawable = drawable
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0
        val scaleX: Float
        val scaleY: Float
        // Compares the aspect ratios by cross-multiplying. A relatively wider drawable is scaled
        // to the view height so its width overflows. For example, 800x400 in 300x300 gives 320000
        // > 120000, so the scale is 300/400 = 0.75.
        if (drawableWidth * imageHeight > drawableHeight * imageWidth) {
            scaleX = imageHeight / drawableHeight.toFloat()
            scaleY = scaleX
        } else {
            scaleX = imageWidth / drawableWidth.toFloat()
            scaleY = scaleX
        }
        // size of image area to don't crop
        val newDrawableWidth = imageWidth.toFloat() / scaleX
        val newDrawableHeight = imageHeight.toFloat() / scaleY
        val offsetWidthPercent = mWidthPercent
        val offsetHeightPercent = mHeightPercent
        // With a width fraction of 0.5, offsetX = 0.5 * (800 - 400) = 200, so drawable x 200..600
        // is shown.
        val offsetX = offsetWidthPercent * (drawableWidth - newDrawableWidth)
        val offsetY = offsetHeightPercent * (drawableHeight - newDrawableHeight)
        // The source rect has the same aspect as the padded area, so FILL only scales and
        // translates without distortion.
        imageViewMatrix.setRectToRect(
            RectF(offsetX, offsetY, offsetX + newDrawableWidth, offsetY + newDrawableHeight),
            RectF(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat()), Matrix.ScaleToFit.FILL
        )
        imageMatrix = imageViewMatrix
    }

    /**
     * Does not recompute the matrix; call updateCropMatrix afterwards or wait for the next size or
     * frame change.
     */
    fun setPercents(widthPercent: Float, heightPercent: Float) {
        this.mWidthPercent = widthPercent
        this.mHeightPercent = heightPercent
    }

    fun applyMatrixScaleType() {
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The padded area depends on the new size, so the window must be recomputed.
        updateCropMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateCropMatrix()
        return super.setFrame(l, t, r, b)
    }
}
