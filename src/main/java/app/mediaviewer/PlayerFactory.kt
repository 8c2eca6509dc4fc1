/*
 * Builds an ExoPlayer for a context, given two ExoPlayer receiver blocks, customizer and
 * playerCreator.
 */
package app.mediaviewer

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

interface PlayerFactory {
    fun createPlayer(
        context: Context,
        customizer: ExoPlayer.() -> Unit,
        playerCreator: ExoPlayer.() -> Unit
    ): ExoPlayer
}
