/*
 * Reads and replaces the top and bottom EdgeEffect glows of a NestedScrollView through reflection
 * on its private fields. Each Field is looked up once, lazily. If the lookup fails, a warning is
 * logged and the field stays null, so the getters return null and the setters do nothing.
 */
package app.theme

import android.widget.EdgeEffect
import androidx.core.widget.NestedScrollView
import java.lang.reflect.Field
import timber.log.Timber

object NestedScrollEdgeAccessor {
    private val topFieldLazy: Field? by lazy {
        try {
            NestedScrollView::class.java.getDeclaredField("mEdgeGlowTop").apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            Timber.w(e, "Failed to access mEdgeGlowTop")
            null
        }
    }

    private val bottomFieldLazy: Field? by lazy {
        try {
            NestedScrollView::class.java.getDeclaredField("mEdgeGlowBottom").apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            Timber.w(e, "Failed to access mEdgeGlowBottom")
            null
        }
    }

    fun getBottomEdgeEffect(view: NestedScrollView): EdgeEffect? {
        // The as? cast gives null if the field holds no EdgeEffect.
        return bottomFieldLazy?.get(view) as? EdgeEffect
    }

    fun getTopEdgeEffect(view: NestedScrollView): EdgeEffect? {
        return topFieldLazy?.get(view) as? EdgeEffect
    }

    /**
     * Yields null only when the field was never resolved; a failed write is logged and still
     * yields Unit from the catch branch.
     */
    fun setBottomEdgeEffect(view: NestedScrollView, edgeEffect: EdgeEffect): Unit? {
        return try {
            bottomFieldLazy?.set(view, edgeEffect)
        } catch (e: Exception) {
            Timber.w(e, "Failed to set mEdgeGlowBottom")
        }
    }

    fun setTopEdgeEffect(view: NestedScrollView, edgeEffect: EdgeEffect): Unit? {
        return try {
            topFieldLazy?.set(view, edgeEffect)
        } catch (e: Exception) {
            Timber.w(e, "Failed to set mEdgeGlowTop")
        }
    }
}
