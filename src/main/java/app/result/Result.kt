/*
 * Sealed, so a when over Result must cover ErrorResult and Loading.
 */
package app.result

sealed interface Result {
    data class ErrorResult(val status: ErrorStatus) : Result

    object Loading : Result
}
