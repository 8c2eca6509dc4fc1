package app.billing

import android.app.Activity

interface PlanChangeLauncher {
    /**
     * Takes the whole paywall along with the target plan.
     */
    fun launchPlanChange(activity: Activity, plan: Paywall.Plan, paywall: Paywall): fe.o_2<ResultWrapper<Paywall.Plan>>
}
