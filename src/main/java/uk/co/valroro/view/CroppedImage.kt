/*
 * Scales the drawable to cover the measured view size and centres it horizontally.
 * verticalCropMode decides which vertical part stays visible. The matrix is rebuilt after layout,
 * after a size change and before each frame set.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CroppedImage : AppCompatImageView {

    /**
     * CROP_BOTTOM keeps the bottom edge and CROP_CENTER centres the image; CROP_TOP or any other
     * value keeps the top. Changing it takes effect at the next updateCropMatrix.
     */
    var verticalCropMode = CROP_BOTTOM

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        scaleType = ScaleType.MATRIX
        scaleType = ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun updateCropMatrix() {
        // With no drawable, the current image matrix is left as it is.
        val drawable = this.drawable ?: return

        val m = Matrix()
        m.reset()

        val vw = measuredWidth.toFloat()
        val vh = measuredHeight.toFloat()
        val dw = drawable.intrinsicWidth.toFloat()
        val dh = drawable.intrinsicHeight.toFloat()

        if (vw > 0f && dw > 0f) {
            // For example, a 300x200 view (1.5) and a 400x400 drawable (1.0) take the vw/dw
            // branch, giving scale 0.75 and a 300x300 image.
            val scale = if (vw / vh > dw / dh) vw / dw else vh / dh

            val scaleHeight = dh * scale
            val xt = -(dw * scale - vw) / 2f
            // In that example, yt is -100 for CROP_BOTTOM and -50 for CROP_CENTER, with xt 0.
            val yt = when (verticalCropMode) {
                CROP_BOTTOM -> -(scaleHeight - vh)
                CROP_CENTER -> -(scaleHeight - vh) / 2f
                else -> 0f
            }
            m.setScale(scale, scale)
            // The translation is applied after scaling, so the offsets are in view pixels.
            m.postTranslate(xt, yt)
            imageMatrix = m
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateCropMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCropMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateCropMatrix()
        return super.setFrame(l, t, r, b)
    }

    companion object {
        const val CROP_BOTTOM = 0
        const val CROP_CENTER = 1
        const val CROP_TOP = 2
    }
}
