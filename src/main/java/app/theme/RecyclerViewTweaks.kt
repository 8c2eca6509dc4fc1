/*
 * Builds an interceptor that sets TintedEdgeEffectFactory as the edge-effect factory on each
 * inflated RecyclerView.
 */
package app.theme

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.github.inflationx.viewpump.Interceptor

fun createSpec(): Interceptor {
  return ViewTypeInterceptor(RecyclerView::class.java) { view: View ->
    (view as? RecyclerView)?.let { it.edgeEffectFactory = TintedEdgeEffectFactory }
  }
}
