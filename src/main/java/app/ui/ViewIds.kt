/*
 * Exposes R.id values for the plan list, the plan cards and the in-app product buy dialog, each
 * under the same name as its resource id.
 */
package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the views of the paywall screens' plan lists and plan cards.
 */
object ViewIds {
    val singleTier = R.id.singleTier
    val singleTierView = R.id.singleTierView
    val buySingleTier = R.id.buySingleTier
    val emptyText = R.id.emptyText
    val planTitle = R.id.planTitle
    val planSubtitle = R.id.planSubtitle
    val planCheckBox = R.id.planCheckBox
    val buyButton = R.id.buyButton
    val currentPlanButton = R.id.currentPlanButton
    val manageButton = R.id.manageButton
    val title = R.id.title
    val subtitle = R.id.subtitle
    val period = R.id.period
    val description = R.id.description
    val selectedCard = R.id.selectedCard
    val unselectedBadge = R.id.unselectedBadge
    val icon = R.id.icon
    val tintedCard = R.id.tintedCard
    /**
     * These ids keep their underscored resource names, so renaming a resource breaks compilation
     * here until the property follows.
     */
    val branding_image = R.id.branding_image
    val iap_buy_button = R.id.iap_buy_button
    val layout_buy = R.id.layout_buy
    val progress_bar = R.id.progress_bar
    val retry_button = R.id.retry_button
    val iap_title = R.id.iap_title
    val iap_description = R.id.iap_description
    val progress_layout = R.id.progress_layout
}
