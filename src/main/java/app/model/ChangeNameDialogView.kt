/*
 * Defines the four states the name dialog can be in: validation with button and message flags, a
 * pending name, a confirmed name, and an error message.
 */
package app.model

sealed class ChangeNameDialogView {
    class ValidationState(
        val enabled: Boolean,
        val errorText: String? = null,
        val helperText: String? = null
    ) : ChangeNameDialogView()

    class PendingNameState(
        val name: String
    ) : ChangeNameDialogView()

    class ConfirmedNameState(
        val name: String
    ) : ChangeNameDialogView()

    class ErrorMessageState(
        val message: String
    ) : ChangeNameDialogView()
}
