/*
 * Returns a ViewTypeInterceptor keyed to ViewPager2 whose callback sets TintedEdgeEffectFactory on
 * the pager's first child.
 */
package app.theme

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.github.inflationx.viewpump.Interceptor

/**
 * ViewPager2 builds its RecyclerView in code, out of the inflater's reach, so its edge effects are
 * tinted here once the pager is inflated. Views that are not a ViewPager2 are left unchanged.
 */
fun createViewPager2Spec(): Interceptor {
  // The as? casts turn a missing or non-RecyclerView first child into a no-op.
  return ViewTypeInterceptor(ViewPager2::class.java) { view: View ->
    ((view as? ViewPager2)?.getChildAt(0) as? RecyclerView)?.let { it.edgeEffectFactory = TintedEdgeEffectFactory }
  }
}
