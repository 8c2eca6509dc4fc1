/*
 * Describes a request to consume or acknowledge a purchase, and lets it travel through WorkManager
 * as a Data payload. A caller builds a ConsumeRequest and stores toWorkData() in the work input.
 * The worker rebuilds it with fromWorkData, which keeps the uuid, so the two requests are equal
 * and have the same key.
 */
package app.billing2

import androidx.work.Data
import com.android.billingclient.api.BillingClient
import java.util.UUID

interface PurchaseConsumer {

    fun consume(input: ConsumeRequest)

    fun acknowledge(input: ConsumeRequest)

    /**
     * The uuid defaults to a fresh random value, so two requests for the same product and type are
     * unequal unless one was rebuilt from the other's Data.
     */
    class ConsumeRequest(val productId: String, val type: String, private val consumable: Boolean = false, private val uuid: String = UUID.randomUUID().toString()) {

        companion object Factory {

            /**
             * Returns null if "uuid", "productId" or "type" is missing, and reads a missing
             * "consumable" as false.
             */
            fun fromWorkData(data: Data): ConsumeRequest? {
                val uuid = data.getString("uuid") ?: return null
                val productId = data.getString("productId") ?: return null
                val type = data.getString("type") ?: return null
                val consumable = data.getBoolean("consumable", false)
                return ConsumeRequest(productId, type, consumable, uuid)
            }

        }

        // For example, productId "coins" with type "inapp" gives "coins-inapp-" followed by the
        // uuid, so each request gets its own key.
        val key: String = "$productId-$type-$uuid"

        fun isConsumable(): Boolean {
            return consumable
        }

        // These keys must stay identical to the ones read in fromWorkData, or the round trip
        // returns null.
        fun toWorkData(): Data {
            val data = Data.Builder()
                .putString("uuid", uuid)
                .putString("productId", productId)
                .putString("type", type)
                .putBoolean("consumable", consumable)
                .build()
            return data
        }

        override fun toString(): String {
            // The local type hides the property and holds only a label. The uuid is left out of
            // the output, so two unequal requests can print the same text.
            val type = when (type) {
                BillingClient.SkuType.SUBS -> "SUBS"
                BillingClient.SkuType.INAPP -> "INAPP"
                else -> "unknown"
            }
            return "Input(productId='$productId', type='$type', consumable=$consumable)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ConsumeRequest) return false

            if (productId != other.productId) return false
            if (type != other.type) return false
            if (consumable != other.consumable) return false
            if (uuid != other.uuid) return false

            return true
        }

        // Uses the same four fields as equals, so requests that are equal always hash alike.
        override fun hashCode(): Int {
            var result = productId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + (if (consumable) 1 else 0)
            result = 31 * result + uuid.hashCode()
            return result
        }

    }

}
