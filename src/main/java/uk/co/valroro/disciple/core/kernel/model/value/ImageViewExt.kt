/*
 * Chooses an image rendition for an ImageView from its measured size and hands the chosen base URL
 * to a callback. If the view already has both measured dimensions, or is laid out with no pending
 * layout, the choice is made at once. Otherwise a one-shot layout listener defers the choice until
 * the next layout pass.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * The load callback may run synchronously or after a later layout, and gets null when
 * bestByRatioAndSpec returns no image.
 */
fun ImageView.peekBestByRatioAndSpec(
    imageFromApi: ImageFromApi,
    load: (image: String?) -> Unit
) {
    val referenceMeasuredWidth = measuredWidth
    val referenceMeasuredHeight = measuredHeight

    // Try to use the measured reference. If we're already laid out and have no pending
    // layout request, it should provide a meaningful estimation.
    if (referenceMeasuredWidth != 0 && referenceMeasuredHeight != 0) {
        val ratioImage = imageFromApi.bestByRatioAndSpec(referenceMeasuredWidth.toFloat(), referenceMeasuredHeight.toFloat())

        load(ratioImage?.baseUrl)
    } else if ((ViewCompat.isLaidOut(this) && !isLayoutRequested)) {
        val ratioImage = imageFromApi.bestByRatioAndSpec(measuredWidth.toFloat(), measuredHeight.toFloat())

        load(ratioImage?.baseUrl)
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first so the callback fires only once, even though later layouts would
                // trigger it again.
                view.removeOnLayoutChangeListener(this)

                // Use measured now that it has been computed.
                val sizeMeasuredWidth = measuredWidth
                // These resolve to the ImageView receiver, not the listener object.
                val sizeMeasuredHeight = measuredHeight
                val ratioImage = imageFromApi.bestByRatioAndSpec(sizeMeasuredWidth.toFloat(), sizeMeasuredHeight.toFloat())

                load(ratioImage?.baseUrl)
            }
        })
    }
}
