/*
 * SelectGroupNavigation receives a lambda that registers a SelectGroupContract result launcher on
 * this fragment with the callback it supplies. It is then added as an observer of the fragment's
 * lifecycle.
 */
package groupselect

import androidx.fragment.app.Fragment
import uk.co.valroro.domain.groupselect.SelectGroupActivity
import uk.co.valroro.domain.groupselect.SelectGroupNavigation

/**
 * Group picker for this fragment, registered with its lifecycle: it opens [SelectGroupActivity], which hands the
 * chosen group back under "GROUP".
 */
fun Fragment.groupSelectFactory(): SelectGroupNavigation {
    val navigation = SelectGroupNavigation { callback -> registerForActivityResult(SelectGroupActivity.SelectGroupContract(), callback) }
    lifecycle.addObserver(navigation)
    return navigation
}
