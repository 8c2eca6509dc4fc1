/*
 * Parses the deletion endpoint's JSON error body and reduces it to a single ErrorStatus.
 */
package uk.co.valroro.feature.settings.account.data

import app.result.ErrorStatus
import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("errors")
    private val errors: Errors? = null,
) {

    /**
     * Only the first delete_content entry counts:
     * {"errors":{"delete_content":[{"error":"missing"}]}} gives MISSING, absent errors or an empty
     * list give NO_ERROR_BODY, and any other string gives UNKNOWN.
     */
    fun getErrorType(): ErrorStatus {
        val deleteContent = errors?.deleteContent
        val error = deleteContent.orEmpty().firstOrNull()?.error
        return when {
            error == null -> ErrorStatus.NO_ERROR_BODY
            error == "invalid_type" -> ErrorStatus.INVALID_TYPE
            error == "missing" -> ErrorStatus.MISSING
            else -> ErrorStatus.UNKNOWN
        }
    }

    data class Errors(
        @SerializedName("delete_content")
        val deleteContent: List<Error>? = null,
    ) {

        data class Error(
            @SerializedName("error")
            val error: String? = null,
        )
    }
}
