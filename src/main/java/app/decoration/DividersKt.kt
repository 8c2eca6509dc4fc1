/*
 * Builds a thin, coloured divider decoration for vertical lists.
 */
package app.decoration

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.divider.DividerItemDecoration
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A one-dp line of the given colour under each row of a vertical list.
 */
fun createDivider(context: Context, @ColorInt color: Int): RecyclerView.ItemDecoration {
    val line = GradientDrawable().apply {
        setColor(color)
        // The height is density rounded, with a minimum of 1. Density 2.625 gives 3 px, and 0.75
        // gives 1 px.
        setSize(0, max(1, context.resources.displayMetrics.density.roundToInt()))
    }
    return DividerItemDecoration(RecyclerView.VERTICAL, line, false)
}
