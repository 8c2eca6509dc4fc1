/*
 * Shows the entry screen of the account-deletion flow and, once its view exists, hides any appBar
 * found in the layout.
 */
package uk.co.valroro.feature.settings.account.ui

import android.os.Bundle
import android.view.View
import app.ui.HiltFragment as BaseFragment
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.design.appbar.AppBarLayout

class DeleteAccountEntryFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findViewById returns null when the layout lacks appBar, so the safe call skips hiding
        // rather than failing.
        view.findViewById<AppBarLayout>(R.id.appBar)?.let { it.visibility = View.GONE }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
