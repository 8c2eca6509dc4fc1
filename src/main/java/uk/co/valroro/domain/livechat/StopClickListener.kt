/*
 * Logs a debug line and stops broadcasting at once, then posts askToPostStreamFromCallback to the
 * activity's main handler, so the prompt runs after the current dialog callback returns.
 */
package uk.co.valroro.domain.livechat

import android.content.DialogInterface

import timber.log.Timber

class StopClickListener(
    private val activity: ArtistBroadcastActivity2
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        Timber.d("ArtistBroadcast stopped broadcast by clicking stop")

        ArtistBroadcastActivity2.stopBroadcastingFromCallback(activity)
        ArtistBroadcastActivity2.getMainHandlerOf(activity).post {
            ArtistBroadcastActivity2.askToPostStreamFromCallback(activity)
        }
    }
}
