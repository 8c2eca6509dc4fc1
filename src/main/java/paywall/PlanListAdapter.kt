/*
 * Shows selectable plan cards in a RecyclerView. The adapter inflates one layout per row and hands
 * each bound item to its holder. The holder shows the title and subtitle, drives a checkbox whose
 * tint follows the checked state, outlines checked cards and scales them with a short animation. A
 * tap checks the row and reports its item through onItemSelected. A checked row is disabled so it
 * cannot be unchecked by tapping it again.
 */
package paywall

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.diffing.toAsyncDiffer
import app.theme.ColorRole
import app.ui.LayoutIds
import app.ui.ViewIds
import com.google.android.material.card.MaterialCardView

/**
 * List updates are compared with PlanItemDiffCallback, using the differ config returned by
 * toAsyncDiffer.
 */
class PlanListAdapter(private val onItemSelected: (PlanListItem) -> Unit) :
    ListAdapter<PlanListItem, PlanListAdapter.PlanViewHolder>(PlanItemDiffCallback().toAsyncDiffer()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val layout = LayoutInflater.from(parent.context).inflate(LayoutIds.planListItem, parent, false)
        return PlanViewHolder(
            layout, onItemSelected
        )
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        getItem(position)?.let { item ->
            holder.bind(item)
        }
    }

    class PlanViewHolder(
        view: View,
        private val onItemSelected: (PlanListItem) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(ViewIds.planTitle)!!
        private val subtitleView: TextView = view.findViewById(ViewIds.planSubtitle)!!
        private val checkBox: CheckBox = view.findViewById(ViewIds.planCheckBox)!!

        /**
         * The last item bound to this holder. It is null until the first bind, which animatePress
         * uses to skip the animation, and handleClick passes it to the callback.
         */
        private var boundItem: PlanListItem? = null

        init {
            // The checkbox ignores taps, so each tap reaches the row's click listener and one
            // handler owns the selection.
            checkBox.isClickable = false
            setupCheckTint()
            setupClickListener()
        }

        fun bind(item: PlanListItem) {
            // This runs before boundItem is assigned, so on the holder's first bind it still sees
            // null and applies the scale with no visible animation.
            animatePress(item)
            boundItem = item
            titleView.text = item.title
            subtitleView.text = item.subtitle

            checkBox.contentDescription = item.title
            setCheckedState(item.isChecked)
            applyCardStyle(item)
        }

        private fun animateScale(view: View, from: Float, to: Float, duration: Long) {
            val scaleAnimation = ScaleAnimation(
                from,
                to,
                from,
                to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            // fillAfter keeps the final scale after the animation ends; without it the card would
            // snap back to full size.
            scaleAnimation.fillAfter = true
            scaleAnimation.duration = duration
            // Clearing first stops a running scale so the new one starts from its own from value.
            view.clearAnimation()
            view.startAnimation(scaleAnimation)
        }

        private fun applyCardStyle(item: PlanListItem) {
            // The outline is applied only when the row root is a MaterialCardView; any other root
            // is left unstyled.
            val card = itemView as? MaterialCardView ?: return
            card.applyStroke(
                ColorRole.POST_DETAIL.colorInt(itemView.context),
                item.isChecked,
                2
            )
        }

        private fun setupClickListener() {
            itemView.setOnClickListener { view ->
                handleClick(view)
            }
        }

        private fun handleClick(view: View) {
            // A disabled view does not click from touch, so a tap normally moves an unchecked row
            // to checked. The callback fires only when the row ends up checked.
            setCheckedState(!checkBox.isChecked)
            if (checkBox.isChecked) {
                boundItem?.let(onItemSelected)
            }
        }

        private fun setupCheckTint() {
            val colorChecked = ColorRole.POST_TINT.colorInt(itemView.context)
            val colorUnchecked = ColorRole.POST_DETAIL.colorInt(itemView.context)

            val tintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    colorChecked,
                    colorUnchecked
                )
            )

            checkBox.buttonTintList = tintList
        }

        private fun setCheckedState(checked: Boolean) {
            checkBox.isChecked = checked
            // Only the checked row is disabled, which blocks deselecting it by tapping; unchecked
            // rows stay tappable.
            itemView.isEnabled = !checked
            checkBox.isEnabled = !checked
        }

        private fun animatePress(item: PlanListItem) {
            // A checked item grows from 0.95 to 1 and an unchecked one shrinks from 1 to 0.95, so
            // the selected card stands at full size.
            val (from, to) = if (item.isChecked) 0.95f to 1f else 1f to 0.95f
            val duration: Long =
                if (boundItem != null) {
                    itemView.context.resources.getInteger(android.R.integer.config_shortAnimTime)
                        .toLong()
                } else {
                    0
                }

            animateScale(
                view = itemView,
                from = from,
                to = to,
                duration = duration
            )
        }
    }
}
