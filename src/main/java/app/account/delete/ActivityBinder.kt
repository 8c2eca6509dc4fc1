/*
 * Contract for objects that start work tied to a given fragment activity.
 */
package app.account.delete

import androidx.fragment.app.FragmentActivity

interface ActivityBinder {

    fun bind(activity: FragmentActivity)
}
