/*
 * Builds ExoPlayer instances that load media over HTTP while keeping the origin server's cookies.
 * Callers can wrap the data source factory and adjust the builder before it is built.
 */
package app.onboarding

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

class DefaultPlayerFactory : PlayerFactory {

    override fun createPlayer(
        context: Context,
        onDataSourceFactory: (DataSource.Factory) -> DataSource.Factory,
        configure: ExoPlayer.Builder.() -> Unit,
    ): ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(context).setDataSourceFactory(
                onDataSourceFactory(
                    createCookieDataSourceFactory(context)
                )
            )
        )
        .also(configure)
        .build()

    fun createCookieDataSourceFactory(context: Context): DataSource.Factory {

        // Installs a process-wide cookie store so HTTP media requests keep the server's cookies
        CookieManager().also { cookieManager ->
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            // Each call replaces the default handler with a new, empty store, so cookies gathered
            // for earlier players stop being used.
            CookieHandler.setDefault(cookieManager)
        }

        // DefaultHttpDataSource goes through HttpURLConnection, which consults the default
        // CookieHandler set above.
        return DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())
    }
}
