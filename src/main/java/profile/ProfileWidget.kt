/*
 * Binds to a BadgesWidget view model and redraws the rows on every emission of its badges
 * LiveData, under the given lifecycle owner.
 */
package profile

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import app.profile.BadgeData
import app.profile.BadgesWidget

/**
 * The badges section of a profile wall: one row per badge; tapping a row selects that badge.
 */
class ProfileWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<BadgesWidget> {

    override var vm: BadgesWidget? = null

    /**
     * One observer instance, so unsubscribe removes exactly what bind added.
     */
    private val badgesObserver = Observer<List<BadgeData>> { showBadges(it) }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun showBadges(badges: List<BadgeData>) {
        // Each emission rebuilds all rows from scratch; an empty list leaves the widget with no
        // children.
        removeAllViews()
        badges.forEach { badge ->
            addView(TextView(context).apply {
                text = badge.name
                // vm is read at click time, so rows left after unsubscribe do nothing when tapped.
                setOnClickListener { vm?.addBadge(badge) }
            })
        }
    }

    override fun bind(owner: LifecycleOwner, viewModel: BadgesWidget) {
        // Detaches from any earlier view model first, so a rebound widget is never fed by two
        // sources.
        unsubscribe()
        vm = viewModel
        viewModel.badges.observe(owner, badgesObserver)
    }

    override fun unsubscribe() {
        // Removing the observer before clearing vm needs the old reference, hence this order.
        vm?.badges?.removeObserver(badgesObserver)
        vm = null
    }
}
