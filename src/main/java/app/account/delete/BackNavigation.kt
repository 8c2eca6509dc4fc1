/*
 * Triggers a back press through the fragment's host activity dispatcher.
 */
package app.account.delete

import androidx.fragment.app.Fragment

class BackNavigation {

    fun navigateBack(fragment: Fragment) =
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
}
