/*
 * Runs a WorkManager job that finds the app's purchase of a scheduled product in Google Play
 * Billing, verifies it on the API, then acknowledges or consumes it and finally passes it to the
 * purchase tracker. The worker gets Impl through a Hilt entry point and turns the Completable from
 * Impl.runWork into a work Result. Impl reads the product id, product type and consumable flag
 * from the input data. It queries purchases with a fresh billing client and closes that client
 * however the chain ends.
 */
package uk.co.valroro.feature.paywall.data.verify

import android.app.Application
import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.billing.BillingClientWrapper
import com.android.billingclient.api.ConsumeParams
import dagger.hilt.EntryPoints
import io.reactivex.Completable
import timber.log.Timber
import billing.purchase.PurchaseTracker
import app.billing2.VerifyPurchase
import verification.VerifyPurchaseScheduler

/**
 * Verifies a completed purchase on the API, then acknowledges or consumes it
 */
class VerifyPurchaseRxWorker(
    val context: Context,
    val workParams: WorkerParameters,
) : RxWorker(context, workParams) {

    /**
     * Hilt entry point that supplies the Impl, because the worker itself receives only a context
     * and its parameters.
     */
    interface Dependencies {
        fun impl(): Impl
    }

    /**
     * Any error from runWork becomes Result.failure(), not a retry. Any completion becomes
     * Result.success(), including the early exits in runWork.
     */
    override fun createWork() = dependencies().impl()
        .runWork(workParams)
        .toSingleDefault(Result.success())
        .onErrorReturn { Result.failure() }

    /**
     * Because this lookup is a var, it can be replaced before createWork runs to supply other
     * dependencies.
     */
    var dependencies: () -> Dependencies = {
        EntryPoints.get(context.applicationContext, Dependencies::class.java)
    }

    /**
     * Helper that runs the verification with its injected dependencies
     */
    class Impl(
        val application: Application,
        val verifyPurchase: VerifyPurchase,
        val billingClientFactory: BillingClientWrapper.Factory,
        val sendFacebookPurchaseEvent: PurchaseTracker,
    ) {
        /**
         * Helper to run the complex logic within the worker
         */
        fun runWork(workParams: WorkerParameters): Completable {
            val data = VerifyPurchaseScheduler.Input.fromData(workParams.inputData)
            // Missing or unreadable input completes normally, so the job ends as a success and is
            // not rerun.
            if (data == null) {
                Timber.w("Can not complete the job without input data ${workParams.inputData}")
                return Completable.complete()
            }
            val client: BillingClientWrapper = billingClientFactory.create()
            return client.queryPurchases(data.productType)
                .flatMapCompletable { list ->
                    val purchase = list.find { purchase ->
                        purchase.packageName == application.packageName &&
                            purchase.products.contains(data.productId)
                    }
                    if (purchase == null) {
                        Timber.d("Failed to find a purchase for $data can not verify")
                        Completable.complete()
                    } else {
                        val fetchSkuDetails = sendFacebookPurchaseEvent
                            .fetchSkuDetails(purchase, data.productType)
                            .doOnComplete {
                                Timber.d("Success to send FB analytics for $data")
                            }

                        // Consumable products are consumed by their purchase token and all others
                        // are acknowledged. ignoreElement drops the value emitted by
                        // fetchPurchaseToken, so only its completion counts.
                        val acknowledgeOrConsume = when {
                            data.isConsumable -> {
                                val consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                client.fetchPurchaseToken(consumeParams)
                                    .ignoreElement()
                                    .doOnComplete { Timber.d("Success to consume $data") }
                            }
                            else -> client.acknowledgePurchase(purchase)
                                .doOnComplete { Timber.d("Success to acknowledge $data") }
                        }
                        // The steps are chained with andThen. If API verification fails, nothing
                        // is acknowledged or consumed, and the tracker step runs only after both
                        // earlier steps succeed.
                        verifyPurchase.verify(purchase, data.productType)
                            .doOnComplete { Timber.d("Success to verify on API $data") }
                            .andThen(acknowledgeOrConsume)
                            .andThen(fetchSkuDetails)
                    }
                }
                .doOnDispose { client.close() }
                .doOnComplete { client.close() }
                .doOnError { client.close() }
        }
    }
}
