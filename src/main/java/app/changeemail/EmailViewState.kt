/*
 * States published by EmailChangeViewModel; Validated has an optional message, Error a required
 * one.
 */
package app.changeemail

sealed class EmailViewState {
    class Validated(val isValid: Boolean, val message: String? = null) : EmailViewState()
    class Pending(val email: String) : EmailViewState()
    class Error(val message: String) : EmailViewState()
}
