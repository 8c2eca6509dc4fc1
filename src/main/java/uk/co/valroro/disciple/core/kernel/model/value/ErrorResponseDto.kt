package uk.co.valroro.disciple.core.kernel.model.value

import kc.JsonName
import lc.JsonTreeMap

class ErrorResponseDto {
    @JsonName(value = "errors")
    var errors: JsonTreeMap<String, String>? = null
        /**
         * The setter is private, so outside callers can only read the parsed map.
         */
        private set

    override fun toString(): String {
        return "ErrorResponse{" + errors + "}"
    }
}
