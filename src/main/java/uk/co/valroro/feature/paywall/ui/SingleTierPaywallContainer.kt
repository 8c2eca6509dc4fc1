/*
 * Manages the single-tier paywall section, which shows or hides its container, asks the view model
 * to load plans, lists them, and emits a Purchase event from the buy button. It must be registered
 * as a lifecycle observer, because ON_CREATE binds the lateinit views, creates the adapter and
 * starts observing plans. If show or hide runs before that event, it throws
 * UninitializedPropertyAccessException. Plan emissions reach the adapter, and adapter changes
 * drive the visibility of the list, the buy button and the empty text.
 */
package uk.co.valroro.feature.paywall.ui

import android.view.View
import android.widget.TextView
import app.core.data.MutableEventLiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import paywall.PaywallUiEntity
import paywall.PaywallView
import paywall.PlanListAdapter
import paywall.PlanListViewModel
import paywall.getForgotPasswordText
import paywall.observeAdapterChanges
import app.ui.ViewIds

class SingleTierPaywallContainer(
    private val view: View,
    private val viewModel: PlanListViewModel
) : PaywallView, LifecycleEventObserver {
    private lateinit var containerView: View
    private lateinit var emptyText: TextView
    private lateinit var recyclerview: RecyclerView
    private lateinit var buy: TextView
    private lateinit var planCardAdapter: PlanListAdapter

    private val eventsLiveData = MutableEventLiveData<PaywallView.PaywallEvent>()

    override val events: LiveData<PaywallView.PaywallEvent>
        get() = eventsLiveData

    override fun show(paywallEntity: PaywallUiEntity) {
        containerView.visibility = View.VISIBLE
        viewModel.loadPlans(paywallEntity)
    }

    override fun hide() {
        containerView.visibility = View.GONE
    }

    /**
     * The item callback toggles plans in the view model, and the VisibilityUpdater recomputes
     * visibility from the adapter's item count.
     */
    fun createPlanCardAdapter() = PlanListAdapter {
        viewModel.togglePlans()
    }.also { adapter ->
        adapter.observeAdapterChanges(VisibilityUpdater(adapter, this))
    }

    // Shows the plan list and buy button when there are plans, otherwise the empty text.
    private class VisibilityUpdater(
        private val adapter: PlanListAdapter,
        private val container: SingleTierPaywallContainer
    ) : () -> Unit {

        override fun invoke() {
            // For example, with 0 items the list and the buy button are GONE and the empty text is
            // VISIBLE; with 1 or more items it is the reverse.
            val hasItems = adapter.itemCount >= 1
            container.run {
                recyclerview.visibility = if (hasItems) View.VISIBLE else View.GONE
                buy.visibility = if (hasItems) View.VISIBLE else View.GONE
                emptyText.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                emptyText.text = emptyText.context.getForgotPasswordText()
            }
        }
    }

    fun bindViews() {
        // Using !! makes a missing view id fail here during ON_CREATE instead of later at first
        // use.
        containerView = view.findViewById(ViewIds.singleTier)!!
        emptyText = view.findViewById(ViewIds.emptyText)!!
        recyclerview = view.findViewById(ViewIds.singleTierView)!!
        buy = view.findViewById(ViewIds.buySingleTier)!!
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                bindViews()
                planCardAdapter = createPlanCardAdapter()
                recyclerview.run {
                    layoutManager =
                        LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
                    adapter = planCardAdapter
                }
                buy.setOnClickListener {
                    // When no plan is selected the click does nothing, and no event is emitted.
                    viewModel.getSelectedPlan()?.let {
                        eventsLiveData.setValue(PaywallView.PaywallEvent.Purchase(it.plan))
                    }
                }

                // Bound to the source lifecycle, so updates stop when the owner is destroyed; each
                // emission refreshes the buy text from the selected plan id before submitting the
                // list.
                viewModel.plans.observe(
                    source,
                    Observer { list ->
                        buy.text = viewModel.getSelectedPlanId()
                        planCardAdapter.submitList(list)
                    }
                )
            }
            else -> {
            }
        }
    }
}
