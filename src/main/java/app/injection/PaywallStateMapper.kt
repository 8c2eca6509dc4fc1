/*
 * Maps a paywall to the Premium destination when a plan has been purchased, otherwise to Free.
 */
package app.injection

import app.billing.Paywall

object PaywallStateMapper : (Paywall) -> StartupViewModel.ViewState.Destination {
    override fun invoke(paywall: Paywall): StartupViewModel.ViewState.Destination =
        if (paywall.hasPurchasedPlan()) StartupViewModel.ViewState.Destination.Premium else StartupViewModel.ViewState.Destination.Free
}
