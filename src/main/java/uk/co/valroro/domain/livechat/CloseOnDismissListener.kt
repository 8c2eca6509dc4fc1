/*
 * Finishes the broadcast activity whenever it is invoked with the dismissed dialog.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

class CloseOnDismissListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        activity.finish()
    }
}
