package uk.co.valroro.disciple.core.kernel.model.value

import org.json.JSONObject
import okhttp3.ResponseBody
import timber.log.Timber
import retrofit2.HttpException

/**
 * Represents basic errors like message and error code
 * Optionally can have associated set of errors (e.g., in case of API error response) and exception
 */
data class BasicError(
        val errorCode: Int = -1,
        val errorMessage: String = "",
        val exception: Throwable? = null,
        /**
         * List of [Pair] where left part is a key from an API and right one is a associated error
         */
        val errors: List<Pair<String, String>> = emptyList()
) {

    companion object {
        /**
         * Maps an HTTP error body to pairs of error key and message
         */
        private fun mapHttpException(body: ResponseBody): List<Pair<String, String>> {
            val result = mutableListOf<Pair<String, String>>()

            try {
                val jsonErrors = JSONObject(body.string())
                if (jsonErrors.has("errors") && !jsonErrors.isNull("errors")) {

                    val errors = jsonErrors.getJSONObject("errors")
                    for (key in errors.keys()) {
                        if (key != null) {
                            // Null keys are skipped, so every pair has a key.
                            result.add(key to errors.getString(key))
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any parse failure is only logged; pairs added before it are still returned.
                Timber.e(e, "Http exception ${e.localizedMessage}")
            }

            return result
        }

        /**
         * Creates list of [Pair], where each item is a key of violated api parameter accompanied
         * with corresponding message
         */
        fun collectErrors(throwable: Throwable): List<Pair<String, String>> {
            // Only a HttpException carries a response body; every other throwable yields no
            // pairs.
            return if (throwable is HttpException) {
                val bodyErrors = throwable.response()?.errorBody()
                if (bodyErrors != null) {
                    mapHttpException(bodyErrors)
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        }
    }

    /**
     * errorCode keeps its default -1, and a missing message becomes an empty string.
     */
    constructor(throwable: Throwable) :
            this(
                    errorMessage = throwable.localizedMessage ?: "",
                    exception = throwable,
                    errors = collectErrors(throwable)
            )

    /**
     * When a key repeats, the first pair's message wins; an absent key returns null.
     */
    fun getError(errorKey: String): String? {
        return errors
                .asSequence()
                .filter { it.first == errorKey }
                .map { it.second }
                .firstOrNull()

    }
}
