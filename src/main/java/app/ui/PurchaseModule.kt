/*
 * Provider methods for purchase types: the paywall factory is a PurchaseFlowFactory built around
 * the completion callback, while the verifier and scheduler are returned unchanged as their
 * interface types.
 */
package app.ui

import billing.RemotePurchaseVerifier
import billing.PurchaseVerifyWorkScheduler
import verification.VerifyPurchaseScheduler
import app.billing2.VerifyPurchase
import paywall.PaywallNavigation
import paywall.PurchaseFlow

open class PurchaseModule {

    fun providePurchaseAction(onPurchaseComplete: PaywallNavigation.ResultCallback): PaywallNavigation.Factory {
        return PurchaseFlow.PurchaseFlowFactory(onPurchaseComplete)
    }
    
    fun provideVerifyPurchase(verifyPurchase: RemotePurchaseVerifier): VerifyPurchase {
        return verifyPurchase
    }

    fun provideVerificationJob(job: PurchaseVerifyWorkScheduler): VerifyPurchaseScheduler {
        return job
    }
}
