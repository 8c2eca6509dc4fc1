/*
 * Turns PlayerView controller visibility and ExoPlayer listener callbacks into RxJava Observables
 * and merges them. Each Observable.create installs its listener when subscribed, if the emitter is
 * still live. setCancellable removes the listener on dispose. observeCombinedState joins the two
 * streams into PlayerCombinedState values.
 */
package app.mediaviewer

import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Emits a [PlayerCombinedState] every time the playback state, the playback error or the controller visibility changes.
 */
fun PlayerView.observeCombinedState(): Observable<PlayerCombinedState> {
    // Throws when no player is set or the player is not an ExoPlayer, so the player must be
    // attached before subscribing.
    val player = player as? ExoPlayer
        ?: throw IllegalArgumentException("You need to set ExoPlayer instance before calling onCombinedStateChanged()")
    // combineLatest emits only after both sources have emitted once. The visibility stream emits
    // at once, but player events start only on the first state change or error. isPlaying is read
    // when each value is built, not taken from the event.
    return Observable.combineLatest(
        player.observePlaybackEvents(),
        observeControllerVisible(),
        { listenerEvent, isVisible ->
            PlayerCombinedState(
                listenerEvent.getPlaybackState(),
                isVisible,
                player.isPlaying,
                listenerEvent.getPlaybackException()
            )
        }
    )
}

/**
 * Each subscription installs a new listener; PlayerView keeps only one, so a later subscriber
 * replaces an earlier one.
 */
fun PlayerView.observeControllerVisible(): Observable<Boolean> = Observable.create { emitter ->
    setupControllerVisibilityListener(this, emitter)
}

private fun setupControllerVisibilityListener(
    playerView: PlayerView,
    emitter: ObservableEmitter<Boolean>
) {
    val controllerVisibilityListener = onVisibilityChange(emitter)

    if (!emitter.isDisposed) {
        playerView.setControllerVisibilityListener(controllerVisibilityListener)
        // On dispose the listener is set to null, which removes whatever listener is installed at
        // that moment.
        emitter.setCancellable {
            restoreControllerVisibilityListener(playerView, null)
        }
        // Sends the current visibility at once so combineLatest has a first value.
        emitter.onNext(playerView.isControllerFullyVisible)
    }
}

private fun onVisibilityChange(emitter: ObservableEmitter<Boolean>): PlayerView.ControllerVisibilityListener? {
    val controllerVisibilityListener = PlayerView.ControllerVisibilityListener { visibility ->
        if (!emitter.isDisposed) {
            // Any visibility other than VISIBLE, such as GONE, is sent as false.
            emitter.onNext(visibility == View.VISIBLE)
        }
    }
    return controllerVisibilityListener
}

private fun restoreControllerVisibilityListener(
    playerView: PlayerView,
    previousListener: PlayerView.ControllerVisibilityListener?
) = playerView.setControllerVisibilityListener(previousListener)

/**
 * Every subscriber adds its own listener to the player; nothing is emitted until the player
 * reports a change.
 */
fun ExoPlayer.observePlaybackEvents(): Observable<PlayerListenerEvent> =
    Observable.create { emitter ->
        registerPlayerListener(emitter, this)
    }

/**
 * Register a listener that emits player events:
 * - playbackState
 * - playbackException
 */
private fun registerPlayerListener(
    emitter: ObservableEmitter<PlayerListenerEvent>,
    exoPlayer: ExoPlayer
) {
    val listener = PlaybackStateListener(emitter, exoPlayer)

    if (!emitter.isDisposed) {
        exoPlayer.addListener(listener)
        // Removing this exact listener instance on dispose leaves other subscribers' listeners in
        // place.
        emitter.setCancellable {
            unregisterPlayerListener(exoPlayer, listener)
        }
    }
}

private fun unregisterPlayerListener(
    exoPlayer: ExoPlayer,
    listener: PlaybackStateListener
) = exoPlayer.removeListener(listener)
