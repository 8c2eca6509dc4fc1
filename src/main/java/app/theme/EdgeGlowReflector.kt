/*
 * Reads and replaces the private top and bottom EdgeEffect fields of ScrollView through
 * reflection, so callers can recolor the overscroll glow. Each field is looked up once, lazily,
 * and the result is cached; if the lookup fails the warning is logged and null is cached, after
 * which every getter returns null and every setter does nothing.
 */
package app.theme

import android.annotation.SuppressLint
import android.widget.EdgeEffect
import android.widget.ScrollView
import timber.log.Timber
import java.lang.reflect.Field

@SuppressLint("SoonBlockedPrivateApi")
object EdgeGlowReflector {
    private val topEdgeField = lazy {
        try {
            val field = ScrollView::class.java.getDeclaredField("mEdgeGlowTop")
            field.isAccessible = true
            field
        } catch (e: Exception) {
            Timber.w(e, "Failed to get mEdgeGlowTop")
            null
        }
    }

    private val bottomEdgeField = lazy {
        try {
            val field = ScrollView::class.java.getDeclaredField("mEdgeGlowBottom")
            field.isAccessible = true
            field
        } catch (e: Exception) {
            Timber.w(e, "Failed to get mEdgeGlowBottom")
            null
        }
    }

    private fun getTopField(): Field? = topEdgeField.value
    private fun getBottomField(): Field? = bottomEdgeField.value

    /**
     * Yields null when the field is unavailable; a failed set is logged rather than thrown.
     */
    fun setTopEdgeEffect(view: ScrollView, edgeEffect: EdgeEffect): Unit? =
        try { getTopField()?.set(view, edgeEffect) } catch (e: Exception) { Timber.w(e, "Failed to set mEdgeGlowTop") }

    fun setBottomEdgeEffect(view: ScrollView, edgeEffect: EdgeEffect): Unit? =
        try { getBottomField()?.set(view, edgeEffect) } catch (e: Exception) { Timber.w(e, "Failed to set mEdgeGlowBottom") }

    /**
     * Also returns null when the field holds something other than an EdgeEffect.
     */
    fun getTopEdgeEffect(view: ScrollView): EdgeEffect? {
        return getTopField()?.get(view) as? EdgeEffect
    }

    fun getBottomEdgeEffect(view: ScrollView): EdgeEffect? {
        return getBottomField()?.get(view) as? EdgeEffect
    }
}
