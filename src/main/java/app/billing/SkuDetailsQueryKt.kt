package app.billing

import com.android.billingclient.api.SkuDetails
import io.reactivex.Single

/**
 * Emits the first product found by the <code>skuDetailsList</code> query,
 * or a [BillingException2] error if the query found no product.
 *
 * @return The first product which was found by the query
 */
 fun Single<List<SkuDetails>>.singleProduct(productId : String): Single<SkuDetails> =
    flatMap { skuDetailsList ->
        if (skuDetailsList.isEmpty()) {
            // Empty query result becomes an error with a MissingProduct reason.
            Single.error(BillingException2.missingProduct(productId))
        } else {
            // Further entries past the first are ignored.
            Single.just(skuDetailsList.first())
        }
    }
