/*
 * Reasons a Result.ErrorResult can report for a failed operation.
 */
package app.result

enum class ErrorStatus {
    INVALID_TYPE,
    MISSING,
    NO_ERROR_BODY,
    UNKNOWN
}
