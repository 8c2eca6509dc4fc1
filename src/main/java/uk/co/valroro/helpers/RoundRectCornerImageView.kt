package uk.co.valroro.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundRectCornerImageView(context: Context, attrs: AttributeSet) :
    AppCompatImageView(context, attrs) {

    /**
     * Same radius on both axes gives circular corners, in pixels rather than dp.
     */
    private val cornerRadius: Float = 18.0f
    private var clipPath: Path? = null

    init {
        initPath()
    }

    private fun initPath() {
        clipPath = Path()
    }

    /**
     * The path is reused and reset on each draw, so it holds only one rounded rect of the current
     * size.
     */
    override fun onDraw(canvas: Canvas) {
        val rect = RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        clipPath?.run {
            reset()
            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            // Clipping before super.onDraw makes the image itself draw inside the rounded corners.
            canvas.clipPath(this)
        }

        super.onDraw(canvas)
    }
}
