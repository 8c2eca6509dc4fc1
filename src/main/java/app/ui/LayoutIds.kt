/*
 * Exposes four R.layout ids as properties, including the in-app product purchase dialog used as
 * content.
 */
package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the layouts of the paywall screens.
 */
object LayoutIds {
    val purchaseProgressDialog = R.layout.purchase_progress_dialog
    val planItem = R.layout.paywall_plan_item
    val planListItem = R.layout.paywall_plan_list_item
    val content = R.layout.buy_in_app_product_dialog
}
