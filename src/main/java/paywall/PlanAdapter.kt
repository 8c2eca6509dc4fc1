/*
 * Shows paywall plans in a RecyclerView through a ListAdapter with async diffing. The adapter
 * passes its period formatter and two click callbacks to each view holder it creates. Each holder
 * looks up its views once and then fills them from a PlanCardItem: title, price, period, HTML
 * description, icon, purchase tint, selection badges and buttons. Most lookups are used through
 * safe calls, so a layout without a given view skips that part of the binding. Click listeners are
 * set once per holder and read the last bound item.
 */
package paywall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.billing.Paywall.Plan
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import app.diffing.toAsyncDiffer
import app.image.loadPicture
import app.theme.ColorRole
import app.ui.LayoutIds
import app.ui.ViewIds

internal class PlanAdapter(
    private val periodStringFactory: PeriodFormatter,
    private val onManageSubscriptionClick: (String) -> Unit,
    private val onBuySubscriptionClick: (Plan) -> Unit
) : ListAdapter<PlanCardItem, PlanAdapter.PlanViewHolder>(PlanItemCallback.toAsyncDiffer()) {

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        // A null item leaves the holder showing whatever it was bound to before.
        val planUIEntity = getItem(position) ?: return

        holder.bind(planUIEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanAdapter.PlanViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val root = LayoutInflater.from(parent.context).inflate(LayoutIds.planItem, parent, false)

        return PlanViewHolder(
            root,
            periodStringFactory,
            onManageSubscriptionClick,
            onBuySubscriptionClick
        )
    }

    class PlanViewHolder(
        private val view: View,
        private val periodStringFactory: PeriodFormatter,
        onManageSubscriptionClick: (String) -> Unit,
        onBuySubscriptionClick: (Plan) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val buyButton = view.findViewById<Button>(ViewIds.buyButton)
        private val currentPlanButton = view.findViewById<Button>(ViewIds.currentPlanButton)
        private val manageButton = view.findViewById<Button>(ViewIds.manageButton)

        private val titleView = view.findViewById<TextView>(ViewIds.title)
        private val subtitleView = view.findViewById<TextView>(ViewIds.subtitle)
        private val periodView = view.findViewById<TextView>(ViewIds.period)
        private val description = view.findViewById<WebView>(ViewIds.description)

        private val selectedCard = view.findViewById<MaterialCardView>(ViewIds.selectedCard)
        private val unselectedBadge = view.findViewById<TextView>(ViewIds.unselectedBadge)
        private val iconView = view.findViewById<ImageView>(ViewIds.icon)
        private val tintedCard = view.findViewById<MaterialCardView>(ViewIds.tintedCard)

        /**
         * Last bound item; the click listeners set in init read it at click time, so it must be
         * updated on every bind.
         */
        private var planItem: PlanCardItem? = null

        fun bind(planUIEntity: PlanCardItem) {
            // Stored before any view is filled so a click during binding already sees the new
            // item.
            planItem = planUIEntity

            val plan = planUIEntity.plan

            bindTitle(plan)
            bindPeriod(plan)
            bindSubtitle(plan)
            bindButtons(planUIEntity)
            bindDescription(plan)
            bindIcon(plan)
            bindTint(plan)
            bindSelection(planUIEntity)
        }

        private fun bindTint(plan: Plan) {
            // Passes the tint color, the purchased flag and 2 to applyStroke, so the card's stroke
            // follows purchase state.
            tintedCard?.applyStroke(
                ColorRole.POST_TINT.colorInt(view.context),
                plan.isPurchased,
                2
            )
        }

        private fun bindDescription(plan: Plan) {
            val html = plan.descriptionBase64

            // Null or blank content hides the view, but any non-null content is still loaded, so
            // blank HTML goes into a hidden view.
            description?.isVisible = !html.isNullOrBlank()

            if (html != null) {
                description?.loadHtml(html)
            }
        }

        private fun bindIcon(plan: Plan) {
            // Returns early when the layout has no icon view.
            if (iconView == null) return

            val iconUrl = plan.iconUrl

            // The icon needs a title as well as a URL; if either is missing, the icon is hidden
            // and no load starts.
            if (iconUrl.isNullOrBlank() || plan.title.isNullOrBlank()) {
                iconView.isVisible = false
                return
            }

            // The first callback shows the icon and the second hides it; the icon stays in its
            // current visibility until one of them runs.
            iconUrl.loadPicture(
                iconView.context,
                ColorRole.POST_TEXT.colorInt(view.context),
                iconView,
                { iconView.isVisible = true },
                { iconView.isVisible = false }
            )
        }

        private fun bindSelection(
            item: PlanCardItem
        ) {
            val isIncluded = item.isIncluded

            // Null means no required-subscription rule applies, so both indicators are hidden;
            // true shows the selected card and false shows the unselected badge.
            if (isIncluded == null) {
                unselectedBadge?.isVisible = false
                selectedCard?.isVisible = false
            } else {
                unselectedBadge?.isVisible = !isIncluded
                selectedCard?.isVisible = isIncluded
            }
        }

        private fun bindTitle(plan: Plan) {
            // A blank title hides the view, but its text is still set.
            titleView?.isVisible = plan.title.isNullOrBlank().not()
            titleView?.text = plan.title
        }

        private fun bindPeriod(plan: Plan) {
            // Uses the short form, so a 14-day period shows a two-week label.
            periodView?.text = periodStringFactory.formatPeriodShort(plan.subscriptionPeriod)
        }

        private fun bindSubtitle(plan: Plan) {
            subtitleView?.isVisible = plan.price.isNullOrBlank().not()
            subtitleView?.text = plan.price
        }

        private fun bindButtons(item: PlanCardItem) {
            val plan = item.plan

            // Buy and current-plan buttons are mutually exclusive on isPurchased; whether buy can
            // be pressed comes from PlanCardItem.isEnabled.
            buyButton?.isVisible = plan.isPurchased.not()
            buyButton?.text = plan.cta
            buyButton?.isEnabled = item.isEnabled

            currentPlanButton?.isVisible = plan.isPurchased

            // Shown only for a purchased plan with a non-blank manage URL.
            manageButton?.isVisible = item.isPurchasedPlanNamed
        }

        init {
            // Before the first bind planItem is null, so a click does nothing.
            buyButton?.setOnClickListener {
                planItem?.plan?.let(onBuySubscriptionClick)
            }
            manageButton?.setOnClickListener {
                // A plan without a manage URL makes the click a no-op.
                planItem?.plan?.manageSubscriptionUrl?.let(onManageSubscriptionClick)
            }

            // Runs once at creation, since the corner shape does not depend on the bound plan.
            applyCornerShape()
        }

        private fun applyCornerShape() {
            val card = selectedCard!!

            // Rebuilds the card's existing shape so only the top corners are rounded, by 5
            // converted with toDp, and the bottom corners are square.
            card.shapeAppearanceModel = card.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(
                    CornerFamily.ROUNDED,
                    5.toDp().toFloat()
                )
                .setTopRightCorner(
                    CornerFamily.ROUNDED,
                    5.toDp().toFloat()
                )
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .setBottomRightCornerSize(0f)
                .build()
        }
    }
}
