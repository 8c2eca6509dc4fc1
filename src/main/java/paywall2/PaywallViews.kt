/*
 * Holds references to the paywall screen's views and switches between four display states: buy
 * layout, retry button, progress bar and progress layout. bindViews must run first on the inflated
 * view, because every show method reads the lateinit fields and would throw before binding.
 */
package paywall2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.divider.SnackbarHelper
import app.ui.LayoutIds
import app.ui.ViewIds

class PaywallViews {
    lateinit var brandingImage: ImageView
    lateinit var iapBuyButton: TextView
    /**
     * A Group applies its visibility to the views it references.
     */
    private lateinit var layoutBuy: Group
    lateinit var retryButton: TextView
    lateinit var iapTitle: TextView
    lateinit var iapDescription: TextView
    private lateinit var progressLayout: ViewGroup
    private lateinit var progressBar: ProgressBar
    private lateinit var snackbarHelper: SnackbarHelper

    val accentColor = LayoutIds.content

    /**
     * Each lookup is asserted non-null, so a layout missing any of these ids fails here with a
     * NullPointerException.
     */
    fun bindViews(view: View) {
        brandingImage = view.findViewById<ImageView>(ViewIds.branding_image)!!
        iapBuyButton = view.findViewById<TextView>(ViewIds.iap_buy_button)!!
        layoutBuy = view.findViewById<Group>(ViewIds.layout_buy)!!
        progressBar = view.findViewById<ProgressBar>(ViewIds.progress_bar)!!
        retryButton = view.findViewById<TextView>(ViewIds.retry_button)!!
        iapTitle = view.findViewById<TextView>(ViewIds.iap_title)!!
        iapDescription = view.findViewById<TextView>(ViewIds.iap_description)!!
        progressLayout = view.findViewById<ViewGroup>(ViewIds.progress_layout)!!
        snackbarHelper = SnackbarHelper(view)
    }

    /**
     * Each show method sets all four containers, so the result does not depend on the previous
     * state.
     */
    fun showBuyLayout() {
        progressLayout.visibility = View.GONE
        layoutBuy.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        retryButton.visibility = View.GONE
    }

    fun showRetryButton() {
        progressLayout.visibility = View.GONE
        retryButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        // INVISIBLE, unlike GONE elsewhere, keeps the buy group's views taking up layout space
        // while hidden.
        layoutBuy.visibility = View.INVISIBLE
    }

    fun showProgressBar() {
        progressLayout.visibility = View.GONE
        layoutBuy.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        retryButton.visibility = View.GONE
    }

    fun showProgressLayout() {
        progressLayout.visibility = View.VISIBLE
        retryButton.visibility = View.GONE
        progressBar.visibility = View.GONE
        layoutBuy.visibility = View.GONE
    }
}
