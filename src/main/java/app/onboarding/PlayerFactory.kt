/*
 * Creates ExoPlayer instances; the defaults leave the data source factory unchanged and apply no
 * extra builder configuration.
 */
package app.onboarding

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer

interface PlayerFactory {

    fun createPlayer(
        context: Context,
        onDataSourceFactory: (DataSource.Factory) -> DataSource.Factory = { it },
        configure: ExoPlayer.Builder.() -> Unit = {},
    ): ExoPlayer
}
