/*
 * Lets DiffUtil match plan rows across updates by subscriptionId and rebind only the rows whose
 * data changed.
 */
package paywall

import androidx.recyclerview.widget.DiffUtil

/**
 * Plan rows are the same item when they show the same subscription, and unchanged when every field,
 * the checked state included, is equal.
 */
internal class PlanItemDiffCallback : DiffUtil.ItemCallback<PlanListItem>() {

    override fun areItemsTheSame(oldItem: PlanListItem, newItem: PlanListItem): Boolean =
        oldItem.plan.subscriptionId == newItem.plan.subscriptionId

    /**
     * A row whose checked state flips fails this test and is rebound in place.
     */
    override fun areContentsTheSame(oldItem: PlanListItem, newItem: PlanListItem): Boolean = oldItem == newItem
}
