package app.mediaviewer

import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory as q_2
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import androidx.media3.datasource.DataSource as f_2
import androidx.media3.datasource.DefaultDataSource as k_2
import androidx.media3.datasource.DefaultHttpDataSource as l_2
import androidx.media3.exoplayer.ExoPlayer as n_2

class ExoPlayerFactory : PlayerFactory {

    override fun createPlayer(
        context: Context,
        configurePlayer: n_2.() -> Unit,
        onPrepare: n_2.() -> Unit
    ): n_2 {
        val player =
            n_2.Builder(context)
                .setMediaSourceFactory(
                    q_2(context)
                        .setDataSourceFactory(createMediaSourceFactory(context))
                )
                .build()
        // configurePlayer always runs before onPrepare, both on the same built player that is then
        // returned.
        configurePlayer(player)
        onPrepare(player)
        return player
    }

    // Installs a process-wide cookie handler before building the data source factory.
    fun createMediaSourceFactory(context: Context): f_2.Factory {
        val CookieManager = CookieManager()
        // Every call installs a fresh, empty manager, so cookies kept by an earlier player are
        // dropped; only cookies matching the sending server are accepted.
        CookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        CookieHandler.setDefault(CookieManager)
        return k_2.Factory(context, l_2.Factory())
    }

}
