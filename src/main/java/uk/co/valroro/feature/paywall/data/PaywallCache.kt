/*
 * Serves paywall requests through a PaywallRepository wrapped with a five-second expiry. The
 * wrapped supplier lives in an AtomicReference, so refresh or resetCache swaps it in one step
 * while invoke reads whichever one is current.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.Paywall
import app.billing.PurchaseSupplier
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.Single

class PaywallCache(
    private val getPaywall: PaywallRepository
) : PurchaseSupplier {

    private val cachedInvoker = AtomicReference<PurchaseSupplier>()

    init {
        // This must run at construction, because invoke dereferences the reference, which stays
        // null until the first set.
        resetCache()
    }

    fun refresh() {
        resetCache()
    }

    fun resetCache() {
        val function = getPaywall.withExpiry(5, TimeUnit.SECONDS)
        cachedInvoker.set(PurchaseSupplier(function))
    }

    override fun invoke(): Single<Paywall> {
        return cachedInvoker.get().invoke()
    }
}
