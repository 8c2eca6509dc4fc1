/*
 * On dismissal, starts streaming on the activity first, then hides its this-way-up overlay view by
 * setting its alpha to 0.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

class OverlayDismissListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        ArtistBroadcastActivity2.startStreamingFromCallback(activity)
        ArtistBroadcastActivity2.getThisWayUpOverlayView(activity).alpha = 0f
    }
}
