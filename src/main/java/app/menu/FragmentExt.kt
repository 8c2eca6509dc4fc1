/*
 * Shows the default error through a SnackbarHelper built from the activity, but only while the
 * fragment has a view.
 */
package app.menu

import androidx.fragment.app.Fragment
import app.divider.SnackbarHelper

fun Fragment.disposeIfAttached() {
    val scope = createFragmentScope()
    scope?.showDefaultError()
}

fun Fragment.createFragmentScope(): SnackbarHelper? {
    return if (view != null) {
        SnackbarHelper(activity)
    } else {
        null
    }
}
