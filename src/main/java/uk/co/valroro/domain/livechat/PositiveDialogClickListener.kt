/*
 * Saves a true result on the broadcast activity through saveResultFromCallback; it mirrors
 * NegativeDialogClickListener, which saves false.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

class PositiveDialogClickListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        ArtistBroadcastActivity2.saveResultFromCallback(activity, true)
    }
}
