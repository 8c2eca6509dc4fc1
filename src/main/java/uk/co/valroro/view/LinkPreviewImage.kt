package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * Takes the height from the width at a constant ratio of 16:9,
 * limited to the view's max height.
 */
class LinkPreviewImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * 1.77 approximates 16:9, e.g. 1280 wide gives 723 high.
     */
    private val aspectRatio: Float = 1.77f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newHeight = (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt()
        // Capped by the view's maxHeight, which defaults to Int.MAX_VALUE when unset.
        val finalHeight = min(newHeight, maxHeight)

        val finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }
}
