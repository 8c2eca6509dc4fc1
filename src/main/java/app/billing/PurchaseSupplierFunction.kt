/*
 * Turns a plain lambda into a PurchaseSupplier. Each invoke calls the lambda again, so no paywall
 * is kept.
 */
package app.billing

import io.reactivex.Single

/**
 * A PurchaseSupplier that answers with the given function's paywall.
 */
fun PurchaseSupplier(function: () -> Single<Paywall>): PurchaseSupplier = object : PurchaseSupplier {
    override fun invoke(): Single<Paywall> = function()
}
