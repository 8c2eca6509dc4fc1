/*
 * Returns the host activity's floating button, or null without an activity or matching view.
 */
package app.menu

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import uk.co.valroro.cvgnation.R

fun Fragment.findFloatingButton(): FloatingActionButton? =
        activity?.findViewById(R.id.floating_button)
