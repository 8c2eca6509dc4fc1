/*
 * Drives the multi-tier paywall: a row of period buttons above a ViewPager2 of plan cards, with an
 * empty message when no cards remain. It observes the host lifecycle, and on ON_CREATE it finds
 * its views and wires a PlanAdapter to the pager and the dot indicator. Until then the lateinit
 * views are unset, so show and hide must not be called earlier. show stores the pending message in
 * PaywallViewModel2 and rebuilds the period buttons, mapping each period hash to its plan cards.
 * Checking a button submits that period's cards, and card clicks become OpenUrl or Purchase events
 * on the events LiveData.
 */
package uk.co.valroro.feature.paywall.ui

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.core.text.bold
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.viewpager2.widget.ViewPager2
import app.core.data.MutableEventLiveData
import me.relex.circleindicator.CircleIndicator3
import paywall.PaywallUiEntity
import paywall.PaywallView
import paywall.PeriodFormatter
import paywall.PlanAdapter
import paywall.PlanCardItem
import paywall.PaywallViewModel2
import paywall.attachToViewPager
import paywall.createRadioButton
import paywall.getForgotPasswordText
import paywall.observeAdapterChanges
import paywall.periodHash
import paywall.setupPager
import uk.co.valroro.cvgnation.R

class MultiTierPaywallContainer constructor(
    private val view: View,
    private val periodStringFactory: PeriodFormatter,
    private val planCardMapper: PlanCardItem.PlanCardItemFactory,
    private val planCardItemViewModel: PaywallViewModel2,
) : PaywallView, LifecycleEventObserver {

    companion object;

    private lateinit var containerView: View
    private lateinit var emptyText: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var dotsIndicator: CircleIndicator3
    private lateinit var tierGroup: SegmentedViewGroup
    private lateinit var planCardAdapter: PlanAdapter

    /**
     * Written to by the adapter's click callbacks and exposed read-only through events.
     */
    private val eventsSource = MutableEventLiveData<PaywallView.PaywallEvent>()
    override val events: LiveData<PaywallView.PaywallEvent> = eventsSource

    override fun show(paywallEntity: PaywallUiEntity) {
        containerView.visibility = View.VISIBLE
        planCardItemViewModel.updatePendingMessage(paywallEntity)
        bindPaywall(paywallEntity)
    }

    override fun hide() {
        containerView.visibility = View.GONE
    }

    private fun bindPaywall(paywallEntity: PaywallUiEntity) {
        val rows = paywallEntity.periodPlans
        // The tier row is shown only when there are several periods. Cards are bound only when
        // both periodPlans and plans are non-empty; otherwise the adapter is cleared, and the
        // change observer then shows the empty text.
        tierGroup.visibility = if (paywallEntity.hasMultiplePeriods()) View.VISIBLE else View.GONE
        if (rows.isNotEmpty() && paywallEntity.plans.isNotEmpty()) {
            bindTiers(paywallEntity, planCardAdapter)
        } else {
            planCardAdapter.submitList(emptyList())
        }
    }

    private fun createPlanCardAdapter() = PlanAdapter(
        periodStringFactory = periodStringFactory,
        onManageSubscriptionClick = { url ->
            eventsSource.postValue(PaywallView.PaywallEvent.OpenUrl(url))
        },
        onBuySubscriptionClick = { plan ->
            eventsSource.postValue(PaywallView.PaywallEvent.Purchase(plan))
        },
    ).also { adapter ->
        adapter.observeAdapterChanges {
            // Runs on every adapter change: one or more items shows the pager, while zero items
            // shows emptyText in its place.
            val count = adapter.itemCount
            viewPager.visibility = if (count >= 1) View.VISIBLE else View.GONE
            emptyText.visibility = if (count == 0) View.VISIBLE else View.GONE
            emptyText.text = emptyText.context.getForgotPasswordText()
        }
    }

    private fun bindTiers(paywallEntity: PaywallUiEntity, adapter: PlanAdapter) {
        val rows = paywallEntity.periodPlans
        // The buttons are rebuilt on every bind. Each button id is its period's hash, which also
        // keys the periods map, so if two periods share a hash, toMap keeps the later period's
        // plans.
        tierGroup.removeAllViews()
        val periods = rows.map { (period, plans) ->
            period.periodHash.let { hash ->
                val button = tierGroup.createRadioButton()
                button.id = hash
                val formattedPeriod = SpannableStringBuilder().bold {
                    append(periodStringFactory.formatPeriodLong(period))
                }
                button.text = formattedPeriod
                tierGroup.addView(button)
                val plansAdapter = plans.map { plan ->
                    planCardMapper.create(plan, paywallEntity.requiredSubscriptions)
                }
                return@map hash to plansAdapter
            }
        }.toMap()
        // The listener is removed so that the programmatic checks below do not resubmit plans. It
        // is attached again at the end.
        tierGroup.setOnCheckedChangeListenerDelegate(null)
        val checkedId = tierGroup.checkedRadioButtonId
        val hasChecked = checkedId != View.NO_ID
        // Example: with periods keyed h1 and h2 and nothing checked, selectedTier is h1. If h2 is
        // still checked, the if yields null and the elvis keeps h2. With no periods and nothing
        // checked, it stays View.NO_ID and no plans are submitted.
        val selectedTier = (if (hasChecked) null else periods.keys.firstOrNull()) ?: checkedId
        val selectedPeriod = periods[selectedTier]
        selectedPeriod?.let { plans -> submitPlans(adapter, plans) }
        // Checking 0 first makes the final check change the id even when selectedTier equals the
        // id that was already checked.
        if (hasChecked) tierGroup.check(0) // Trigger state change
        tierGroup.check(selectedTier)
        tierGroup.setOnCheckedChangeListenerDelegate { _, checkedId ->
            periods[checkedId]?.let { plans -> submitPlans(adapter, plans) }
            Unit
        }
    }

    private fun submitPlans(adapter: PlanAdapter, plans: List<PlanCardItem>) {
        adapter.submitList(plans)
        // After the new list is submitted, the pending message stored by show is read as a page
        // index and the pager jumps there without animation.
        val item = planCardItemViewModel
            .consumePendingMessage()
        item?.let { pendingMessage ->
            viewPager.setCurrentItem(pendingMessage.toInt(), false)
        }
    }

    private fun bindViews() {
        // The !! turns a missing view into an exception during ON_CREATE.
        containerView = view.findViewById(R.id.multiTier)!!
        emptyText = view.findViewById(R.id.emptyText)!!
        viewPager = view.findViewById(R.id.multiTierView)!!
        dotsIndicator = view.findViewById(R.id.dotsIndicator)!!
        tierGroup = view.findViewById(R.id.tierGroup)!!
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                bindViews()
                planCardAdapter = createPlanCardAdapter()
                viewPager.adapter = planCardAdapter
                dotsIndicator.attachToViewPager(viewPager, planCardAdapter)
                viewPager.setupPager()
            }
            else -> {
                // NO-OP
            }
        }
    }
}
