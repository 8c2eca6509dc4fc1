package billing

import com.android.billingclient.api.SkuDetails
import io.reactivex.Single

/**
 * The details of [sku] among the queried ones; fails with [NoSuchElementException] when the store
 * returned none for it.
 */
fun Single<List<SkuDetails>>.findSkuDetails(sku: String): Single<SkuDetails> =
    map { details ->
        details.firstOrNull { it.sku == sku } ?: throw NoSuchElementException("No details for sku $sku")
    }
