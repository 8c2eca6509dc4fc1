/*
 * Contract for switching subscription plans, emitting purchased-plan results through an
 * Observable.
 */
package app.billing

import android.app.Activity
import io.reactivex.Observable

interface PlanChangeLauncher {
    fun launchPlanChange(activity: Activity, plan: Paywall.Plan, paywall: Paywall): Observable<PurchasedItem<Paywall.Plan>>
}
