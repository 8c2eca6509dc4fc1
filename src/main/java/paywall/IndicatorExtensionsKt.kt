/*
 * Binds a circle indicator to a ViewPager2, hides it when there is at most one page, and tints its
 * dots with theme colors.
 */
package paywall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.theme.ColorRole
import me.relex.circleindicator.CircleIndicator3

fun <T : RecyclerView.ViewHolder> CircleIndicator3.attachToViewPager(viewPager: ViewPager2, adapter: RecyclerView.Adapter<T>) {
    this.setViewPager(viewPager)
    adapter.observeAdapterChanges {
        // With 0 or 1 items the dots are GONE; with 2 or more they are VISIBLE.
        this.visibility = if (adapter.itemCount <= 1) View.GONE else View.VISIBLE
    }
    // Registering the indicator's own observer keeps its dot count in step with adapter changes.
    adapter.registerAdapterDataObserver(adapterDataObserver)
    this.tintIndicator(
        ColorRole.WALL_TINT.colorInt(this.context),
        ColorRole.WALL_DETAIL.colorInt(this.context),
    )

}
