package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the layouts of the paywall screens.
 */
object LayoutIds {
    val purchaseProgressDialog = R.layout.purchase_progress_dialog
}
