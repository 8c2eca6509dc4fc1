/*
 * An Input names a purchase, gives its work a unique name, and turns into WorkManager Data and
 * back through shared keys; schedule and cancel both take an Input.
 */
package verification

import androidx.work.Data

/**
 * Schedules the background verification of a purchase on the API, which also acknowledges or
 * consumes it, and cancels it once the purchase has been verified in the foreground.
 */
interface VerifyPurchaseScheduler {

    fun schedule(input: Input)

    fun cancel(input: Input)

    /**
     * The purchase to verify: its product id, its product type ("subs" or "inapp") and whether it
     * is consumed rather than acknowledged. One unique work exists for each product.
     */
    data class Input(
        val productId: String,
        val productType: String,
        val isConsumable: Boolean = false
    ) {

        // Type comes before id, so type subs with id gold gives verify_purchase_subs_gold;
        // isConsumable is not part of the name, so two inputs that differ only there share one
        // work.
        val workName: String get() = "verify_purchase_${productType}_$productId"

        val data: Data
            get() = Data.Builder()
                .putString(KEY_PRODUCT_ID, productId)
                .putString(KEY_PRODUCT_TYPE, productType)
                .putBoolean(KEY_IS_CONSUMABLE, isConsumable)
                .build()

        companion object {
            // These keys are shared by data and fromData; if they are renamed, fromData returns
            // null for work that was queued under the old keys.
            private const val KEY_PRODUCT_ID = "product_id"
            private const val KEY_PRODUCT_TYPE = "product_type"
            private const val KEY_IS_CONSUMABLE = "is_consumable"

            /** Reads the input back from the work's data; null when the id or the type is missing. */
            fun fromData(data: Data): Input? {
                val productId = data.getString(KEY_PRODUCT_ID) ?: return null
                val productType = data.getString(KEY_PRODUCT_TYPE) ?: return null
                // A missing consumable flag reads as false, which matches the constructor's
                // default.
                return Input(productId, productType, data.getBoolean(KEY_IS_CONSUMABLE, false))
            }
        }
    }
}
