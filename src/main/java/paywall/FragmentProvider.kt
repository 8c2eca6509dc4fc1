/*
 * Supplies a Fragment on demand to whoever holds it.
 */
package paywall

import androidx.fragment.app.Fragment

interface FragmentProvider {
    fun getFragment(): Fragment
}
