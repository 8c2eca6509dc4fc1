/*
 * Holds the list of plan items as LiveData. loadPlans maps each plan of the entity to an item. On
 * the first load it checks the first plan. On later loads it carries each plan's checked state
 * over from the previous list, matching items by their plan value. getSelectedPlan returns the
 * first checked item.
 */
package paywall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlanListViewModel(
    private val planListItemMapper: PlanListItem.PlanListItemFactory
) : ViewModel() {

    private val mutablePlans = MutableLiveData<List<PlanListItem>>()
    val plans: LiveData<List<PlanListItem>> = mutablePlans

    fun loadPlans(paywallEntity: PaywallUiEntity) {

        // Before the first load the value is null and counts as empty, which selects the
        // first-load path.
        val oldItems = plans.value.orEmpty()
        val newItems = paywallEntity.plans.map(planListItemMapper::createItem).toMutableList()

        val merged = when {
            oldItems.isEmpty() -> {
                selectFirstPlan(newItems)
            }
            else -> {
                mergePlans(oldItems, newItems)
            }
        }

        mutablePlans.value = merged
    }

    fun getSelectedPlan(): PlanListItem? = mutablePlans.value.orEmpty()
        .find { it.isChecked }


    private fun selectFirstPlan(list: MutableList<PlanListItem>): List<PlanListItem> {
        // An empty list stays empty and nothing is checked.
        list.firstOrNull()?.copy(isChecked = true)?.let { list[0] = it }
        return list
    }

    private fun mergePlans(
        oldItems: List<PlanListItem>,
        newItems: List<PlanListItem>
    ): List<PlanListItem> {
        // With duplicate plan keys the last old item wins. New plans with no old match keep the
        // checked state from the mapper.
        val oldByKey = oldItems.associateBy { it.plan }
        return newItems.map { new ->
            val old = oldByKey[new.plan]
            old?.let { new.copy(isChecked = it.isChecked) } ?: new
        }
    }

    fun getSelectedPlanId(): String? =
        mutablePlans.value.orEmpty().firstOrNull()?.plan?.cta

    // Flips the checked state of every plan.
    fun togglePlans() {
        // Before any load the value is null, and it stays null.
        mutablePlans.value = plans.value?.map { it.copy(isChecked = !it.isChecked) }
    }
}
