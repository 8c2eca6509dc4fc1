/*
 * On the negative choice, enables the fragment's back-press callback so it intercepts the next
 * back press.
 */
package uk.co.valroro.domain.wall.addpost

import android.content.DialogInterface

internal class NegativeClickListener(private val fragment: PostOnWallFragment) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        fragment.backPressedCallback.isEnabled = true
    }

}
