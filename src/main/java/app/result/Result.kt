package app.result

/**
 * Sealed, so a when over Result must handle both Error and Loading to be exhaustive.
 */
internal sealed interface Result {
    data class Error(val status: ErrorStatus) : Result

    object Loading : Result
}
