/*
 * Closed set of view events: show a subscription dialog, or dismiss.
 */
package app.confirmation

import app.billing.SubscriptionPlan

sealed class ViewEvent {
    data class SubscriptionDialog(val requiredSubscriptions: List<SubscriptionPlan>, val navigate:()->Unit) : ViewEvent()
    object Dismiss : ViewEvent()
}
