/*
 * Wires the app bar's toolbar navigation button to the activity's back dispatcher, and supplies a
 * provider that creates a new instance on each request.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import paywall.FragmentProvider
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.design.appbar.AppBarLayout

class BackNavigationFragment : HiltFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls mean a layout without an appBar view or toolbar simply gets no listener.
        view.findViewById<AppBarLayout>(R.id.appBar)?.toolBar?.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    class BackNavigationFragmentFactory : FragmentProvider {
        override fun getFragment(): Fragment = BackNavigationFragment()
    }
}
