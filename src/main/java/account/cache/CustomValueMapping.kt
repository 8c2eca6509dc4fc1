/*
 * Nullable, Gson-keyed form of a custom value; CustomValueMapper.toCustomValue drops any entry
 * missing one of its three fields.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import com.google.gson.annotations.SerializedName

data class CustomValueMapping(
        @SerializedName("g") val fieldId: Int? = null,
        @SerializedName("h") val value: String? = null,
        @SerializedName("i") val urlType: UrlType? = null
)
