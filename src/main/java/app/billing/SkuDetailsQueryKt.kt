package app.billing

import com.android.billingclient.api.SkuDetails

/**
 * Emits the first product found by the <code>skuDetailsList</code> query,
 * or a [BillingException2] error if the query found no product.
 *
 * @return The first product which was found by the query
 */
 fun fe.u_2<List<SkuDetails>>.singleProduct(productId : String): fe.u_2<SkuDetails> =
    n { skuDetailsList ->
        if (skuDetailsList.isEmpty()) {
            // Empty query result becomes an error with a MissingProduct reason.
            fe.u_2.l(BillingException2.missingProduct(productId))
        } else {
            // Further entries past the first are ignored.
            fe.u_2.t(skuDetailsList.first())
        }
    }
