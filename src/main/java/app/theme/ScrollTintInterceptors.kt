/*
 * Builds inflation interceptors that tint the overscroll edge effects of each inflated ScrollView
 * or NestedScrollView with the POST_TINT color. The interceptor matches the view type and hands
 * the view to a tinter object. The tinter reads the color, using the stored value first and the
 * color resource otherwise. It then either recolors the existing top and bottom effects or
 * installs new tinted ones.
 */
package app.theme

import android.os.Build
import android.widget.EdgeEffect
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import io.github.inflationx.viewpump.Interceptor

/**
 * Creates a tint interceptor for ScrollView.
 */
fun createScrollTintInterceptor(): Interceptor {
    return ViewTypeInterceptor(ScrollView::class.java) { view ->
        if (view !is ScrollView) return@ViewTypeInterceptor
        ScrollViewTinter.tintScrollView(view)
    }
}

fun createNestedScrollTintInterceptor(): Interceptor {
    return ViewTypeInterceptor(NestedScrollView::class.java) { view ->
        if (view !is NestedScrollView) return@ViewTypeInterceptor
        NestedScrollTinter.tintNestedScrollView(view)
    }
}

/**
 * Utility for tinting ScrollView edge effects.
 */
object ScrollViewTinter {
    fun tintScrollView(scrollView: ScrollView) {
        val context = scrollView.context
        val colorInt = ColorRole.POST_TINT.colorInt(context)
        when {
            // From API 29 ScrollView has a public setter that covers both edges, so reflection is
            // needed only on older versions.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                scrollView.setEdgeEffectColor(colorInt)
            }
            else -> {
                var edgeEffectTop = EdgeGlowReflector.getTopEdgeEffect(scrollView)
                var edgeEffectBottom = EdgeGlowReflector.getBottomEdgeEffect(scrollView)
                if (edgeEffectTop != null && edgeEffectBottom != null) {
                    edgeEffectTop.color = colorInt
                    edgeEffectBottom.color = colorInt
                } else {
                    edgeEffectBottom = EdgeEffect(context).apply {
                        color = colorInt
                    }
                    EdgeGlowReflector.setBottomEdgeEffect(scrollView, edgeEffectBottom)
                    edgeEffectTop = EdgeEffect(context).apply {
                        color = colorInt
                    }
                    EdgeGlowReflector.setTopEdgeEffect(scrollView, edgeEffectTop)
                }
            }
        }
    }
}

/**
 * Utility for tinting NestedScrollView edge effects.
 */
object NestedScrollTinter {
    fun tintNestedScrollView(scrollView: NestedScrollView) {
        val context = scrollView.context
        val colorInt = ColorRole.POST_TINT.colorInt(context)
        val accessor = NestedScrollEdgeAccessor
        var edgeEffectTop = accessor.getTopEdgeEffect(scrollView)
        var edgeEffectBottom = accessor.getBottomEdgeEffect(scrollView)
        // Same rule as for ScrollView: both existing effects are recolored, or both are replaced
        // with new tinted ones.
        if (edgeEffectTop != null && edgeEffectBottom != null) {
            edgeEffectTop.color = colorInt
            edgeEffectBottom.color = colorInt
        } else {
            edgeEffectBottom = EdgeEffect(context).apply {
                color = colorInt
            }
            accessor.setBottomEdgeEffect(scrollView, edgeEffectBottom)
            edgeEffectTop = EdgeEffect(context).apply {
                color = colorInt
            }
            accessor.setTopEdgeEffect(scrollView, edgeEffectTop)
        }
    }
}
