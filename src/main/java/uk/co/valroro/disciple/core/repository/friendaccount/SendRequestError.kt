/*
 * Turns a Retrofit HttpException into a typed SendRequestError. Factory.create reads the HTTP
 * status and asks toMappedResponse to parse the error body into MappedResponse. It then picks a
 * Code from the body's errors map, or from the status when the body cannot be parsed. It returns
 * null when neither gives a code. The result keeps the exception's message and holds the exception
 * itself as cause.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.Gson
import retrofit2.HttpException
import timber.log.Timber
import com.google.gson.annotations.SerializedName

/**
 * Callers branch on code; message and cause are copied from the HttpException passed to
 * Factory.create.
 */
data class SendRequestError(val code: Code, override val message: String?, override val cause: Throwable) : Throwable(cause) {

    enum class Code {
        IGNORED,
        ALREADY_EXISTS,
        DISABLED,
        CANNOT_BE_ANONYMOUS,
        CANNOT_SEND_TO_ITSELF,
        ERROR_404,
        ERROR_400,
        NONE,
        MUST_BE_USER,
        CANNOT_BE_SELF
    }

    class Factory {
        private companion object {
            private const val KEY_FRIEND_REQUEST = "friend_request"
            private const val KEY_USER = "user"
            private const val KEY_SENDER = "sender"

            private const val VALUE_IGNORED = "ignored"
            private const val VALUE_ALREADY_EXISTS = "already_exists"
            private const val VALUE_DISABLED = "disabled"
            private const val VALUE_CANNOT_BE_ANONYMOUS = "cannot_be_anonymous"
            private const val VALUE_CANNOT_SEND_TO_ITSELF = "cannot_send_to_itself"
            private const val VALUE_MUST_BE_USER = "must_be_user"
            private const val VALUE_CANNOT_BE_SELF = "cannot_be_self"
        }

        @Suppress("SwallowedException")
        private fun toMappedResponse(exception: HttpException): MappedResponse? {
            return try {
                // errorBody().string() consumes the OkHttp body, so it is read only once, here. A
                // null response, a null body, or JSON that Gson cannot parse all end in null.
                exception.response()?.errorBody()?.string()?.let {
                    Gson().fromJson(it, MappedResponse::class.java)
                }
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to parse HttpException")
                null
            }
        }

        fun create(exception: HttpException): SendRequestError? {
            val httpCode = exception.code()
            val mappedErrorResponse = toMappedResponse(exception)
            // Without a parsed body, only 400 and 404 map to a code. For example, a 500 whose body
            // fails to parse returns null, so the caller gets no SendRequestError at all.
            val errorCode = if (mappedErrorResponse == null) {
                when (httpCode) {
                    400 -> Code.ERROR_400
                    404 -> Code.ERROR_404
                    else -> {
                        return null
                    }
                }
            } else {
                val errors = mappedErrorResponse.errors
                if (errors != null) {
                    // A missing key gets a default that matches none of the VALUE_ constants, so
                    // that key simply falls through.
                    val friendRequest = errors.getOrDefault(KEY_FRIEND_REQUEST, "")
                    val user = errors.getOrDefault(KEY_USER, "")
                    val sender = errors.getOrDefault(KEY_SENDER, "")

                    // Branches are tried in order: friend_request beats user, user beats sender,
                    // and the status is checked only when no known value matched. For example,
                    // errors {"sender":"cannot_be_self"} with status 400 gives CANNOT_BE_SELF, not
                    // ERROR_400.
                    when {
                        VALUE_IGNORED == friendRequest -> Code.IGNORED
                        VALUE_ALREADY_EXISTS == friendRequest -> Code.ALREADY_EXISTS
                        VALUE_DISABLED == friendRequest -> Code.DISABLED

                        VALUE_CANNOT_BE_ANONYMOUS == user -> Code.CANNOT_BE_ANONYMOUS

                        VALUE_CANNOT_SEND_TO_ITSELF == sender -> Code.CANNOT_SEND_TO_ITSELF
                        VALUE_CANNOT_BE_SELF == sender -> Code.CANNOT_BE_SELF
                        VALUE_MUST_BE_USER == sender -> Code.MUST_BE_USER

                        httpCode == 404 -> Code.ERROR_404
                        httpCode == 400 -> Code.ERROR_400
                        else -> Code.NONE
                    }
                } else {
                    // A body that parses but has no errors field returns null, even for a 400 or
                    // 404.
                    return null
                }
            }

            return SendRequestError(errorCode, exception.message, exception)
        }

        /**
         * Only the errors object is read. Each of its values must be a single string; otherwise
         * Gson throws and toMappedResponse returns null.
         */
        data class MappedResponse(
                @SerializedName("errors") val errors: Map<String, String>? = null
        )
    }
}
