/*
 * Stops broadcasting at once, then on a later main-handler pass asks whether to post the stream
 * and calls startBroadcastFromCallback with false, in that order.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

class StopConfirmListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        ArtistBroadcastActivity2.stopBroadcastingFromCallback(activity)
        ArtistBroadcastActivity2.getMainHandlerOf(activity).post {
            ArtistBroadcastActivity2.askToPostStreamFromCallback(activity)
            ArtistBroadcastActivity2.startBroadcastFromCallback(activity, false)
        }
    }
}
