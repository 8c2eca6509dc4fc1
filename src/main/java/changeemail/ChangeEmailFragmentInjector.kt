/*
 * Gives the dialog's injection a typed entry point on its component.
 */
package changeemail

import app.changeemail.ChangeEmailDialog

/** Implemented by the fragment component that fills the change-email dialog's fields. */
interface ChangeEmailFragmentInjector {
    fun inject(dialog: ChangeEmailDialog)
}
