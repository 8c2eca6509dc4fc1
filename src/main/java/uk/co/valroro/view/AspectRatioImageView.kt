/*
 * Measures an image view whose height follows its width. With a drawable, the height is the
 * drawable's intrinsic height scaled by the offered width over its intrinsic width. Without one,
 * the height is the offered width divided by aspectRatio. Either height is capped by maxHeight
 * when set and passed to the superclass as an EXACTLY spec. With no drawable and a non-positive
 * aspectRatio, the parent's height spec passes through unchanged.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class AspectRatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Null leaves the height uncapped; both measuring branches read it.
     */
    var maxHeight: Int? = null
    /**
     * Width over height, used only when there is no drawable; for example width 320 at ratio 1.6
     * gives height 200.
     */
    var aspectRatio: Float = 0F

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var effectiveHeightMeasureSpec: Int

        drawable?.let {
            val width = it.intrinsicWidth
            val height = it.intrinsicHeight
            // For example, a width spec of 300 and a 600x400 drawable give scale 0.5 and height
            // 200.
            val scale = MeasureSpec.getSize(widthMeasureSpec).toFloat() / width.toFloat()

            var scaledHeight = if (scale > 0) {
                (height * scale).toInt()
            } else {
                // A non-positive scale, such as a zero width spec or a drawable reporting -1 for
                // no intrinsic width, falls back to maxHeight, or 0 if that is unset.
                maxHeight ?: 0
            }

            scaledHeight = if (maxHeight != null) {
                min(scaledHeight, maxHeight!!)
            } else {
                scaledHeight
            }

            effectiveHeightMeasureSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
        } ?: if (aspectRatio > 0) {
            val height = (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt()
            val finalHeight = if (maxHeight != null) {
                min(height, maxHeight!!)
            } else {
                height
            }
            effectiveHeightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)
        } else {
            effectiveHeightMeasureSpec = heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, effectiveHeightMeasureSpec)
    }
}
