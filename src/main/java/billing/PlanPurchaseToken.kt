package billing

import app.billing.Paywall
import app.billing.PurchasedOnAndroid

/**
 * The Play purchase token of a plan bought on Android; any other plan has none to replace.
 */
fun Paywall.Plan.getPurchaseToken(): String =
    (purchaseState as? PurchasedOnAndroid)?.purchaseToken
        ?: throw IllegalStateException("Plan $name was not purchased on Android")
