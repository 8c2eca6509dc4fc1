/*
 * Saves a false result on the broadcast activity through saveResultFromCallback whenever it is
 * invoked with a dialog.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

class NegativeDialogClickListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        ArtistBroadcastActivity2.saveResultFromCallback(activity, false)
    }
}
