/*
 * Builds an ExoPlayer whose media is loaded through a default data source that wraps a default
 * HTTP source. It then runs the caller's configuration block and prepare block on the player.
 */
package app.mediaviewer

import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerFactory : PlayerFactory {

    override fun createPlayer(
        context: Context,
        configurePlayer: ExoPlayer.() -> Unit,
        onPrepare: ExoPlayer.() -> Unit
    ): ExoPlayer {
        val player =
            ExoPlayer.Builder(context)
                .setMediaSourceFactory(
                    DefaultMediaSourceFactory(context)
                        .setDataSourceFactory(createMediaSourceFactory(context))
                )
                .build()
        // configurePlayer runs before onPrepare, so the prepare step sees the configured player.
        configurePlayer(player)
        onPrepare(player)
        return player
    }

    // Installs a process-wide cookie handler before building the data source factory.
    fun createMediaSourceFactory(context: Context): DataSource.Factory {
        val CookieManager = CookieManager()
        // Accepts only cookies set by the server that sent them. Each call installs a new empty
        // manager, so cookies stored for earlier players are no longer used.
        CookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        CookieHandler.setDefault(CookieManager)
        return DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())
    }

}
