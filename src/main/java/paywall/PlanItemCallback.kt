/*
 * Lets DiffUtil match plan cards across updates by their plan's subscriptionId.
 */
package paywall

import androidx.recyclerview.widget.DiffUtil

/**
 * Plan cards are the same item when they show the same subscription, and unchanged when every
 * field is equal.
 */
internal object PlanItemCallback : DiffUtil.ItemCallback<PlanCardItem>() {

    override fun areItemsTheSame(oldItem: PlanCardItem, newItem: PlanCardItem): Boolean =
        oldItem.plan.subscriptionId == newItem.plan.subscriptionId

    /**
     * equals decides; a card with one changed field is rebound in place, not moved.
     */
    override fun areContentsTheSame(oldItem: PlanCardItem, newItem: PlanCardItem): Boolean = oldItem == newItem
}
