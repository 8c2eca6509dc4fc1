/*
 * Turns billing SKU details into a purchase record for analytics. The nested factory parses the
 * currency, price and product type from the details, and toBundle packs the identifying fields
 * into a Bundle for logging. If parsing fails, the error is logged and the price or currency is
 * left null, so the event is still created.
 */
package billing.purchase

import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import java.math.BigDecimal
import java.util.Currency
import javax.inject.Inject
import billing.purchase.PurchaseLogger.PurchaseType
import timber.log.Timber

class PurchaseEvent(val productId: String,
                    val productName: String,
                    val purchaseType: PurchaseType,
                    // null when the value could not be parsed
                    val price: BigDecimal?,
                    val currency: Currency?) {

    /**
     * Supplies the Bundle that toBundle fills. The default returns a new empty Bundle on each
     * call, so bundles from separate calls never share state.
     */
    private var bundleSupplier : () -> Bundle = EmptyBundleSupplier

    fun toBundle() : Bundle {
        val bundle = bundleSupplier.invoke()
        bundle.putString("product_type", purchaseType.toString())
        bundle.putString("product_name", productName)
        bundle.putString("product_id", productId)
        return bundle
    }

    class PurchaseEventFactory @Inject constructor() {
        fun create(skuDetails: SkuDetails): PurchaseEvent {
            val currency = try {
                Currency.getInstance(skuDetails.priceCurrencyCode)
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "Can not recognise currency")
                null
            }

            val price = try {
                // Micros are millionths of the unit, so 1990000 becomes 1.99.
                BigDecimal(skuDetails.priceAmountMicros.toDouble() / 1000000)
            } catch (e: NumberFormatException) {
                Timber.e(e, "Cant convert: ${skuDetails.priceAmountMicros} to Double.")
                null
            }

             // Only the type "subs" counts as a subscription; any other type string becomes
             // PRODUCT.
             val type = when(skuDetails.type) {
                "subs" -> PurchaseType.SUBSCRIPTION
                else -> PurchaseType.PRODUCT
            }

            return PurchaseEvent(skuDetails.sku,
                    skuDetails.sku,
                    type,
                    price,
                    currency)
        }
    }

    private object EmptyBundleSupplier : () -> Bundle {
        override fun invoke(): Bundle {
            return Bundle()
        }
    }
}
