/*
 * Turns the error body of a failed registration HTTP response into yes/no checks on the email and
 * password fields. Parsing happens once, in of, and the checks only read the parsed result.
 */
package uk.co.valroro.disciple.core.repository.account.model.value

import com.google.gson.stream.JsonReader

import java.io.InputStreamReader




import timber.log.Timber
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName as JsonName
import retrofit2.HttpException

class RegisterError(private val errorResponse: ErrorResponse?) {

    companion object {
        fun of(httpException: HttpException): RegisterError {
            try {
                // If there is no response or no error body, the parsed result is null, so every
                // check below returns false.
                val errorResponse = httpException.response()?.errorBody()
                val bodyResponse: ErrorResponse? =
                    errorResponse?.let { Gson().fromJson<ErrorResponse>(JsonReader(InputStreamReader(it.byteStream())), ErrorResponse::class.java) }

                return RegisterError(bodyResponse)

            } catch (e: Exception) {
                Timber.d(e)
                return RegisterError(null)
            }
        }
    }

    /**
     * True for any email error code, including not_available.
     */
    fun isEmailError(): Boolean {
        return errorResponse?.errors?.email != null
    }

    fun isPwned(): Boolean {
        return errorResponse?.errors?.password == "pwned"
    }

    fun emailAlreadyTaken(): Boolean {
        return errorResponse?.errors?.email == "not_available"
    }

    /**
     * Mirrors the JSON shape {"errors": {"email": ..., "password": ...}}, where each field holds a
     * code string.
     */
    class ErrorResponse(
        @field:JsonName("errors")
        val errors: Error
    ) {
        data class Error(
            @field:JsonName("email")
            val email: String?,
            @field:JsonName("password")
            val password: String?
        )
    }

}
