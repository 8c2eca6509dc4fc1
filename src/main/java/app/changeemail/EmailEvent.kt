/*
 * Events posted to EmailChangeViewModel.postEvent: validation results, successful submission, or
 * failure.
 */
package app.changeemail

sealed class EmailEvent {
    class Validation(val isValid: Boolean, val error: String?) : EmailEvent()
    class Submitted(val email: String) : EmailEvent()
    class Failed(val error: String) : EmailEvent()
}
