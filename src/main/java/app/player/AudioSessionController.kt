/*
 * Declares the audio operations a player calls: registering a remote control client, requesting
 * and abandoning audio focus for a listener, and registering or unregistering a media button
 * receiver component.
 */
package app.player

import android.content.ComponentName
import android.media.AudioManager
import android.media.RemoteControlClient

interface AudioSessionController {
    fun registerRemoteControlClient(remoteControlClient: RemoteControlClient)
    fun abandonAudioFocus(onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener)
    /**
     * Returns an Int result for a focus request on the given stream with the given duration hint.
     */
    fun requestAudioFocus(onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener, stream: Int, durationHint: Int): Int
    fun unregisterMediaButtonEventReceiver(eventReceiver: ComponentName)
    fun registerMediaButtonEventReceiver(eventReceiver: ComponentName)
}
