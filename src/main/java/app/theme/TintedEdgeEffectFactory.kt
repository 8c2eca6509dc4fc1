/*
 * Gives each RecyclerView edge effect, in any direction, the POST_TINT color, read when the effect
 * is created.
 */
package app.theme

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

object TintedEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        return EdgeEffect(view.context).apply {
            color = ColorRole.POST_TINT.colorInt(view.context)
        }
    }
}
