/*
 * Reads a JSON error body from purchase verification and turns known field values into
 * VerifyPurchaseError throwables, or returns null when nothing matches.
 */
package billing

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Reader
import app.billing2.VerifyPurchaseError

class PurchaseErrorMapper {
    private val jsonParser = Gson()

    /**
     * Gson target for a body shaped like {"errors": {"purchase_id": ..., "subscription": ...,
     * "google": ...}}; any absent field stays null.
     */
    class ErrorResponse {

        class ErrorDetails {
            @SerializedName("purchase_id")
            var purchaseId: String? = null

            @SerializedName("subscription")
            var subscription: String? = null

            @SerializedName("google")
            var google: String? = null
        }

        @SerializedName("errors")
        var errors: ErrorDetails? = null
    }

    fun mapBillingError(purchase: Purchase, responseReader: Reader, throwable: Throwable): Throwable? {
        val errors = jsonParser.fromJson(responseReader, ErrorResponse::class.java)?.errors
        // Checks run in order and the first match wins: purchase_id "required" together with a
        // google value gives the missing-purchase error; no errors object gives null.
        return when {
            errors?.purchaseId == "exclusive" -> VerifyPurchaseError.exclusivePurchaseError(purchase, throwable)
            errors?.purchaseId == "required" -> VerifyPurchaseError.missingPurchaseError(purchase, throwable)
            errors?.subscription == "invalid" -> VerifyPurchaseError.unknownPurchaseError(purchase, throwable)
            errors?.google != null -> VerifyPurchaseError.googleApiError(purchase, throwable)
            else -> null
        }
    }
}
