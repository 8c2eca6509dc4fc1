// Stand-in for the TouchImageView library (com.github.MikeOrtiz:TouchImageView), which Maven Central does not serve:
// an image view that zooms with a pinch (from 1x to 4x) and pans the zoomed image with a drag.
package com.ortiz.touchview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

open class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private var listener: OnTouchImageViewListener? = null
    private val zoom = Matrix()

    /** How far the image is zoomed in: 1 when it is shown whole. */
    var currentZoom = 1f
        private set

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = (currentZoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM) / currentZoom
            if (scaleType != ScaleType.MATRIX) zoom.set(imageMatrix)
            currentZoom *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            moved()
            return true
        }
    })

    /**
     * Drags here can move the image past the view's edges, and flings are ignored; the library
     * keeps the image within the view and lets a fling carry it on.
     */
    private val panner = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentZoom <= MIN_ZOOM) return false
            zoom.postTranslate(-distanceX, -distanceY)
            moved()
            return true
        }
    })

    fun setOnTouchImageViewListener(listener: OnTouchImageViewListener) {
        this.listener = listener
    }

    /**
     * A double tap does nothing here, where the library zooms on it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaler.onTouchEvent(event)
        panner.onTouchEvent(event)
        return true
    }

    private fun moved() {
        if (currentZoom <= MIN_ZOOM) zoom.reset()
        scaleType = if (currentZoom <= MIN_ZOOM) ScaleType.FIT_CENTER else ScaleType.MATRIX
        imageMatrix = zoom
        listener?.onMove()
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 4f
    }
}
