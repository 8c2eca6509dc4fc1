/*
 * Nullable, Gson-keyed form of the two agreed legal version numbers.
 */
package account.cache

import com.google.gson.annotations.SerializedName

data class AgreedLegalMapping(
        @SerializedName("g") val privacyPolicyVersion: Int? = null,
        @SerializedName("h") val termsConditionsVersion: Int? = null
)
