/*
 * On the positive choice, calls the fragment's dispatchBackPress and ignores the dialog passed in.
 */
package uk.co.valroro.domain.wall.addpost

import android.content.DialogInterface

internal class PositiveClickListener(private val fragment: PostOnWallFragment) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        fragment.dispatchBackPress()
    }

}
