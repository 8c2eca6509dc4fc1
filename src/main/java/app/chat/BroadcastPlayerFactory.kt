/*
 * Builds broadcast players bound to the application and wraps the caller's observer in a private
 * forwarder that passes each load result and state change straight through to it.
 */
package app.chat

import android.app.Application
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.PlayerState

class BroadcastPlayerFactory(
    private val application: Application
) {
    fun createPlayer(resourceUri: String, applicationId: String, observer: BroadcastPlayer.Observer): BroadcastPlayer {
        // The player holds the forwarder, not the caller's observer.
        return BroadcastPlayer(application, resourceUri, applicationId, ObserverForwarder(observer))
    }

    private class ObserverForwarder(
        private val observer: BroadcastPlayer.Observer
    ) : BroadcastPlayer.Observer {

        override fun onBroadcastLoaded(successful: Boolean, width: Int, height: Int) {
            observer.onBroadcastLoaded(successful, width, height)
        }

        override fun onStateChange(state: PlayerState) {
            observer.onStateChange(state)
        }

    }
}
