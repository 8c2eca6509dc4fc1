/*
 * Holds the "errors" JSON map that Gson fills in; the private setter leaves other code only
 * reading it.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.internal.LinkedTreeMap

class ErrorResponseDto {
    @JsonName(value = "errors")
    var errors: LinkedTreeMap<String, String>? = null
        private set

    override fun toString(): String {
        return "ErrorResponse{" + errors + "}"
    }
}
