package app.feed.immersive

import android.view.View
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import c2.q_2
import ef.g
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.atomic.AtomicBoolean

internal class VideoViewHolder(
    itemView: View,
    compositeDisposable: je.b_2,
    private val videoRepository: VideoRepository,
    configure: PlayerView.() -> Unit
) : RecyclerView.ViewHolder(itemView) {

    companion object

    private val player: t1.n_2
    private val playerView: PlayerView
    private val restartView: View
    private var videoId: Long? = null
    /**
     * Holds resolved URLs for up to 10 video ids.
     */
    private val urlCache = t.f_2<Long, String>(10)
    private var loadDisposable: je.c_2 = je.d_2.a()
    // set once the player of this holder has been released
    private val released = AtomicBoolean(false)

    fun bind(id: Long) {
        videoId = id
        startPlayback(id)
    }

    private fun loadUrl(id: Long): fe.u_2<String> {
        // A cached URL is returned without calling the repository. Each successful load is stored
        // for later binds.
        return urlCache.c(id)?.let { url: String -> fe.u_2.t(url) }
            ?: videoRepository.loadVideo(id)
                .B(ff.a_2.c())
                .v(ie.a_2.a())
                .u { result: UrlVideo -> result.url }
                .k { url: String -> urlCache.d(id, url) }
    }

    fun pause() {
        player.pause()
    }

    private fun preparePlayer(url: String, function: t1.n_2.() -> Unit) {
        val mediaItem = androidx.media3.common.j_2.e(url)
        player.q(listOf(mediaItem), true)
        // The configuration runs after the media item is set and before e() is called on the
        // player.
        function(player)
        player.e()
    }

    private fun release() {
        loadDisposable.dispose()
        player.release()
        // Clearing the id stops a later resumeAt from restarting playback through the idle branch.
        videoId = null
        released.set(true)
    }

    fun resumeAt(position: Long? = null) {
        when (player.B()) {
            // idle
            1 -> videoId?.let { id ->
                startPlayback(id) {
                    // While idle, the URL is loaded again and the seek and play are applied once
                    // the player is prepared.
                    position?.run(player::u)
                    player.x(true)
                }
            }
            // buffering or ready
            2, 3 -> {
                position?.run(player::u)
                player.f()
            }
            // ended
            4 -> {
                // Without a given position, an ended video restarts from 0.
                player.u(position ?: 0L)
                player.f()
            }
        }
    }

    private fun startPlayback(
        id: Long,
        configuration: t1.n_2.() -> Unit = {}
    ) {
        restartView.visibility = View.GONE
        // Disposing the previous load keeps a late result for an earlier id from preparing the
        // player.
        loadDisposable.dispose()
        loadDisposable = loadUrl(id)
            .v(ie.a_2.a())
            .g(
                { error: Throwable ->
                    Timber.p(error, "Failed to load player")
                    restartView.visibility = View.VISIBLE
                    playerView.visibility = View.GONE
                    // A retry reuses the same id and configuration, so a pending seek or play
                    // survives the failure.
                    restartView.setOnClickListener {
                        startPlayback(id, configuration)
                    }
                },
                { url: String ->
                    playerView.visibility = View.VISIBLE
                    preparePlayer(url, configuration)
                }
            )
    }

    fun getCurrentPositionMs() = player.currentPosition

    private fun createMediaSourceFactory(): q1.f_2.a_2 {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        // This replaces the process-wide default cookie handler every time a holder is created.
        CookieHandler.setDefault(cookieManager)
        return q1.l_2.b_2()
    }

    init {
        player = t1.n_2.b_2(itemView.context)
            .l(
                q_2(itemView.context)
                    .l(
                        q1.k_2.a_2(
                            itemView.context,
                            createMediaSourceFactory()
                        )
                    )
            )
            .f()
        playerView = itemView.findViewById(R.id.playerView)
        restartView = itemView.findViewById(R.id.restart)
        configure(playerView)
        playerView.player = player
        // release runs when the shared composite disposes this entry, and isDisposed reports that
        // state through released.
        compositeDisposable.b(object : je.c_2 {
            override fun dispose() {
                release()
            }

            override fun isDisposed(): Boolean = released.get()
        })
    }
}
