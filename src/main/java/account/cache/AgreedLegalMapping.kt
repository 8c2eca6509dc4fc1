package account.cache

import com.google.gson.annotations.SerializedName as c_2

/**
 * Keys g and h are the stored names; changing them orphans existing cached values.
 */
data class AgreedLegalMapping(
        @c_2("g") val privacyPolicyVersion: Int? = null,
        @c_2("h") val termsConditionsVersion: Int? = null
)
