/*
 * Builds snackbars that stay until dismissed, with one fixed background colour on the container
 * and its message text and a fixed text colour. makeFragmentSnackbar calls requireView, so it
 * throws when the fragment has no view. The snackbar is returned without being shown.
 */
package app.snackbar

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

internal object SnackbarUtils {
    @JvmStatic
    fun makeFragmentSnackbar(fragment: Fragment, charSequence: CharSequence): Snackbar {
        return makeSnackbar(fragment.requireView(), charSequence)
    }

    @JvmStatic
    fun makeSnackbar(view: View, charSequence: CharSequence): Snackbar {
        // -2 is Snackbar.LENGTH_INDEFINITE
        val snackbar: Snackbar = Snackbar.make(view, charSequence, -2)
        val snackbarView: View = snackbar.view
        snackbarView.setBackgroundColor(-65536)
        // The !! throws if the Material snackbar layout has no snackbar_text view. Colouring the
        // text view too keeps the text area matching the container.
        val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!
        textView.setBackgroundColor(-65536)
        textView.setTextColor(-1)
        return snackbar
    }
}
