package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import com.google.gson.annotations.SerializedName as c_2

/**
 * Stored keys g, h and i must stay stable for cached values to read back.
 */
data class CustomValueMapping(
        @c_2("g") val fieldId: Int? = null,
        @c_2("h") val value: String? = null,
        @c_2("i") val urlType: UrlType? = null
)
