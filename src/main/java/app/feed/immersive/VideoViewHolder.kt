/*
 * Plays one video in a list row using an ExoPlayer that the holder builds once and reuses across
 * binds. bind stores the id and starts playback, which turns the id into a URL through a small
 * cache or the repository, then sets the media item and prepares the player. If loading fails, a
 * restart view appears and retries the load. resumeAt picks its action from the player state:
 * reload when idle, seek and play while buffering or ready, or replay from the start when ended.
 * Release is registered in the shared CompositeDisposable, so disposing that container stops the
 * pending load and frees the player.
 */
package app.feed.immersive

import android.view.View
import androidx.collection.LruCache
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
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
    compositeDisposable: CompositeDisposable,
    private val videoRepository: VideoRepository,
    configure: PlayerView.() -> Unit
) : RecyclerView.ViewHolder(itemView) {

    companion object

    private val player: ExoPlayer
    private val playerView: PlayerView
    private val restartView: View
    private var videoId: Long? = null
    /**
     * Each holder keeps its own cache of up to 10 id-to-URL entries, so rebinding a recently shown
     * id skips the repository call. Failed loads are never cached.
     */
    private val urlCache = LruCache<Long, String>(10)
    /**
     * Starts out disposed so that the first dispose() in startPlayback does nothing.
     */
    private var loadDisposable: Disposable = Disposables.disposed()
    // set once the player of this holder has been released
    private val released = AtomicBoolean(false)

    fun bind(id: Long) {
        videoId = id
        startPlayback(id)
    }

    private fun loadUrl(id: Long): Single<String> {
        // A cache hit returns an immediate Single on the calling thread. A miss loads on the io
        // scheduler and caches the URL only on success.
        return urlCache.get(id)?.let { url: String -> Single.just(url) }
            ?: videoRepository.loadVideo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { result: UrlVideo -> result.url }
                .doOnSuccess { url: String -> urlCache.put(id, url) }
    }

    fun pause() {
        player.pause()
    }

    private fun preparePlayer(url: String, function: ExoPlayer.() -> Unit) {
        val mediaItem = MediaItem.fromUri(url)
        // Passing true resets the playback position, so a rebound holder starts the new URL from
        // the beginning.
        player.setMediaItems(listOf(mediaItem), true)
        // The configuration runs after the media item is set and before prepare() is called on
        // the player.
        function(player)
        player.prepare()
    }

    /**
     * Clearing videoId makes the idle branch of resumeAt find no id, so it does nothing. Setting
     * released makes the registered Disposable report that it is disposed.
     */
    private fun release() {
        loadDisposable.dispose()
        player.release()
        videoId = null
        released.set(true)
    }

    /**
     * The state numbers follow Media3's Player states (1 idle, 2 buffering, 3 ready, 4 ended). For
     * example, an ended player with a null position seeks to 0 and plays again. In the idle case,
     * the seek and playWhenReady run as the configuration inside preparePlayer, after the media
     * item is set, so playback begins once the player is ready.
     */
    fun resumeAt(position: Long? = null) {
        when (player.playbackState) {
            // idle
            1 -> videoId?.let { id ->
                startPlayback(id) {
                    position?.run(player::seekTo)
                    player.playWhenReady = true
                }
            }
            // buffering or ready
            2, 3 -> {
                position?.run(player::seekTo)
                player.play()
            }
            // ended
            4 -> {
                player.seekTo(position ?: 0L)
                player.play()
            }
        }
    }

    private fun startPlayback(
        id: Long,
        configuration: ExoPlayer.() -> Unit = {}
    ) {
        restartView.visibility = View.GONE
        // Cancels any earlier load so a slow response for a previous id can't prepare the player
        // with a stale URL after a rebind.
        loadDisposable.dispose()
        loadDisposable = loadUrl(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { error: Throwable ->
                    Timber.e(error, "Failed to load player")
                    restartView.visibility = View.VISIBLE
                    playerView.visibility = View.GONE
                    // The retry reuses the same configuration, so a pending seek and play request
                    // is applied again on success.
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

    /**
     * Each holder built installs a new process-wide default CookieHandler that accepts cookies
     * only from the original server. The returned HTTP factory is wrapped by DefaultDataSource,
     * which also handles non-HTTP URIs.
     */
    private fun createMediaSourceFactory(): DataSource.Factory {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        CookieHandler.setDefault(cookieManager)
        return DefaultHttpDataSource.Factory()
    }

    init {
        player = ExoPlayer.Builder(itemView.context)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(itemView.context)
                    .setDataSourceFactory(
                        DefaultDataSource.Factory(
                            itemView.context,
                            createMediaSourceFactory()
                        )
                    )
            )
            .build()
        playerView = itemView.findViewById(R.id.playerView)!!
        restartView = itemView.findViewById(R.id.restart)!!
        // The caller's view setup runs before the player is attached to the view.
        configure(playerView)
        playerView.player = player
        // isDisposed reports the released flag, so this entry counts as disposed only after
        // release has run.
        compositeDisposable.add(object : Disposable {
            override fun dispose() {
                release()
            }

            override fun isDisposed(): Boolean = released.get()
        })
    }
}
