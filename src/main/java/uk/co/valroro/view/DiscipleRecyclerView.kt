package uk.co.valroro.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import view.ItemListener

open class DiscipleRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Positions already reported to the listener, so each visible item is reported once per visit.
     */
    private val notifiedPositions = mutableListOf<Int>()

    var interceptTouchEvent = false

    var listener: ItemListener? = null

    private var touchStartX = 0F

    private var touchCurrentX = 0F

    fun clearNotifiedPositions() {
        notifiedPositions.clear()
    }

    /**
     * Posts to the main looper so it runs on the UI thread after 500 ms.
     */
    fun scheduleVisibleItemsCheck() {
        // Runs the visible items check after a short delay.
        Handler(Looper.getMainLooper()).postDelayed({ notifyVisibleItems() }, 500)
    }

    /**
     * Propagates information of visible items
     */
    fun notifyVisibleItems() {
        val layoutManager = layoutManager

        if (layoutManager is LinearLayoutManager) {
            // From the first to the last visible item; either end can be -1 when nothing is shown,
            // hence the >= 0 check below.
            val visibleRange = IntRange(
                layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()
            )

            // Positions that left the visible range are reported again once they come back
            notifiedPositions.removeAll { it < visibleRange.first || it > visibleRange.last }

            for (position in visibleRange.first..visibleRange.last) {
                if (position >= 0 && position !in notifiedPositions) {
                    notifiedPositions.add(position)

                    listener?.onPageSelected(position)
                }
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // Visible items are rechecked on every scroll step.
        notifyVisibleItems()
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return try {
            // A failing child is skipped for this frame and logged instead of crashing the draw
            // pass.
            super.drawChild(canvas, child, drawingTime)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = e.x
                touchCurrentX = e.x
            }
            MotionEvent.ACTION_MOVE -> {
                touchCurrentX = e.x
            }
        }

        // A rightward drag over 50px while the first item is at the start fires onReset; the start
        // is then moved out of reach until the next touch-down so it fires once per drag.
        if (touchCurrentX - touchStartX > 50) {
            with(layoutManager) {
                if (this is LinearLayoutManager) {
                    if (findFirstVisibleItemPosition() == 0) {
                        listener?.onReset()
                    }
                }
            }

            touchStartX = Float.MAX_VALUE
            touchCurrentX = 0F
        }
        // When interceptTouchEvent is set, every touch goes to this list rather than its children.
        return if (interceptTouchEvent) true else super.onInterceptTouchEvent(e)
    }
}
