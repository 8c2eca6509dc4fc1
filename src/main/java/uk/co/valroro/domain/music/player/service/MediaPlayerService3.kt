/*
 * Runs music playback as an Android service that owns a single MediaPlayer and hands playback
 * decisions to a presenter, which calls back through the MediaPlayerServiceView methods to start,
 * pause, stop, seek or reset the player. Commands arrive as intent actions, through the binder and
 * as media button broadcasts, and are forwarded to the presenter with the application context
 * where it needs one. A URL or album track is loaded by setting the source, attaching listeners
 * and preparing asynchronously; onPrepared then reports the duration and starts playback through
 * the presenter. State reaches bound clients as TrackInfo on the binder's BehaviorSubject, and
 * reaches the system through notifications and a RemoteControlClient. Audio focus and media button
 * registration go through an AudioSessionController built in onCreate, and the lateinit presenter
 * must be assigned before onCreate runs.
 */
package uk.co.valroro.domain.music.player.service

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RemoteControlClient
import android.os.Binder
import android.os.IBinder
import android.view.KeyEvent
import android.widget.Toast
import app.player.AudioSessionController
import base.BaseService
import app.dialog.AlertDialogs
import io.reactivex.subjects.BehaviorSubject
import app.image.ImageLoader
import java.io.IOException
import java.net.URI
import music2.TrackInfo
import music2.TrackInfoBuilder
import app.network.redirect.ConnectivityChecker
import app.network.redirect.RedirectResolver
import app.divider.NotificationHelper
import app.nav.BroadcastReceiverBase
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServiceModel
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServicePresenter
import uk.co.valroro.disciple.core.repository.player.view.MediaPlayerServiceView

open class MediaPlayerService3 : BaseService(), MediaPlayerServiceView, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    companion object {}

    /**
     * Returned from onBind, giving bound clients the service instance and a stream of playback
     * state.
     */
    inner class LocalBinder : Binder() {
        val service: MediaPlayerService3
            get() = this@MediaPlayerService3
        /**
         * A BehaviorSubject replays the latest TrackInfo to each new subscriber, so a client that
         * binds mid-track gets the current state at once.
         */
        val subject: BehaviorSubject<TrackInfo> = BehaviorSubject.create()
    }

    lateinit var presenter: MediaPlayerServicePresenter
    /**
     * Created on first use and kept for the service's lifetime; each load path reuses it by
     * resetting rather than building a new player.
     */
    private val mediaPlayer by lazy { MediaPlayer() }
    lateinit var redirectHeadRequest: RedirectResolver
    private var toast: Toast? = null

    private lateinit var audioManager: AudioSessionController

    private var remoteControlClient: RemoteControlClient? = null

    /**
     * Turns media button key-up events and the becoming-noisy broadcast into service calls;
     * service is lateinit, so it must be assigned before the first intent arrives or access
     * throws.
     */
    internal inner class MediaButtonReceiver : BroadcastReceiverBase() {
        lateinit var service: MediaPlayerService3
        override fun handleIntent(context: Context, intent: Intent) {
            if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
                val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                // Only ACTION_UP is acted on, so one press triggers one command instead of one for
                // down and one for up.
                if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP) {

                    when (keyEvent.keyCode) {

                        KeyEvent.KEYCODE_MEDIA_PLAY -> service.play()
                        KeyEvent.KEYCODE_MEDIA_NEXT -> service.nextTrack(true)
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> service.previousTrack(true, true)
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> service.pause()
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> service.handleMediaButtonPlayPause()
                    }
                }
            } else if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                service.pause()
            }
        }
    }

    override fun isPlaying(): Boolean = mediaPlayer.isPlaying
    override fun getCurrentPosition(): Int = mediaPlayer.currentPosition

    override fun playUrl(fileUrl: String) = presenter.playUrl(fileUrl)
    /**
     * The model is ignored here; clients get state through updateNotificationState instead.
     */
    override fun publish(model: MediaPlayerServiceModel) {
    }

    fun pause() = presenter.pause()


    internal fun stop2() = presenter.stop()
    internal fun play() = presenter.play(applicationContext)
    internal fun previousTrack(restartTrack: Boolean, force: Boolean) = presenter.previousTrack(applicationContext, restartTrack, force)
    internal fun nextTrack(fromUser: Boolean) = presenter.nextTrack(applicationContext, fromUser)
    internal fun shuffle() = presenter.shuffle()
    internal fun repeat() = presenter.repeat()
    internal fun queueTrack(queuedTrack: MusicAlbumTrack) = presenter.queueTrack(applicationContext, queuedTrack)
    private fun handleMediaButtonPlayPause() = presenter.playOrPause(applicationContext)

    /**
     * The same gain goes to left and right channels; MediaPlayer takes values from 0.0 to 1.0.
     */
    override fun setVolume(volume: Float) {
        mediaPlayer.setVolume(volume, volume)
    }

    override fun onBind(intent: Intent): IBinder? = binder

    override fun onAudioFocusChange(focusChange: Int) {
        presenter.changeAudioFocus(focusChange)
    }

    /**
     * audioManager must exist before registerMediaButton uses it, and presenter.attach runs last
     * so the presenter sees a fully set up view.
     */
    override fun onCreate() {
        super.onCreate()
        audioManager = createAudioFocusManager()
        Timber.i("Create")
        registerMediaButton()
        presenter.attach(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("OnStartCommand")
        val res = super.onStartCommand(intent, flags, startId)
        // Only "pause" is handled here; the other notification actions are handled in onStart.
        when (intent?.action) {
            "pause" -> {
                pause()
            }
        }
        return res
    }


    open fun setPreparedListener() {
        mediaPlayer.setOnPreparedListener(this)
    }

    /**
     * Forwards each AudioSessionController call unchanged to the platform AudioManager, so the
     * service depends only on the interface.
     */
    class AudioFocusManagerAdapter(private val audioManager: AudioManager) : AudioSessionController {
        override fun unregisterMediaButtonEventReceiver(eventReceiver: ComponentName) {
            audioManager.unregisterMediaButtonEventReceiver(eventReceiver)
        }

        override fun registerMediaButtonEventReceiver(eventReceiver: ComponentName) {
            audioManager.registerMediaButtonEventReceiver(eventReceiver)
        }

        override fun registerRemoteControlClient(rcClient: RemoteControlClient) {
            audioManager.registerRemoteControlClient(rcClient)
        }

        override fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener) {
            audioManager.abandonAudioFocus(listener)
        }

        override fun requestAudioFocus(
            listener: AudioManager.OnAudioFocusChangeListener,
            streamType: Int, durationHint: Int
        ) = audioManager.requestAudioFocus(listener, streamType, durationHint)
    }

    /**
     * True only when the system answers AUDIOFOCUS_REQUEST_GRANTED; any other result gives false.
     */
    override fun requestAudioFocus() =
        audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    override fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(this)
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        Timber.i("onBufferingUpdate")
        presenter.updateBuffered(percent)
    }

    /**
     * Returning false tells MediaPlayer the info event was not handled.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Timber.i("onInfo")
        return false
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Timber.i("onError")

        // Code -38 is only logged with no toast; every other code shows "Unable to play audio".
        if (what == -38) {
            Timber.i("onError -38")

        } else {
            postError("Unable to play audio")
        }

        // Returning false from onError makes MediaPlayer call its OnCompletionListener, so
        // clearing it first means the presenter learns of the failure through onError only, not as
        // a finished track.
        mp?.setOnCompletionListener(null)
        presenter.onError()
        return false

    }

    override fun showError(e: Exception) {
        // A dialog appears only when there is no connectivity; when connected, nothing is shown.
        if (!ConnectivityChecker.isConnected(this)) {
            val msg = resources.getString(R.string.error_message_offline)
            val title = resources.getString(R.string.error_message_offline_track)

            AlertDialogs.showDialog(this, msg, title)
        }
    }

    override fun postError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    internal fun refreshNotification() {
        updateNotificationState()
    }

    override fun showNotification(showProgress: Boolean) {
        val model = presenter.model

        // Example: index 4 in a playlist of 5 gives 5 == 5, so forward is off unless repeat is
        // set; index 3 gives true.
        val canSkipForward = model.index + 1 != model.playlist.size || model.repeat
        // currentPosition is in milliseconds and divided as an integer: on the first track, 1999
        // ms gives 1, so back stays off until 2000 ms.
        val canSkipBack = model.index != 0 || mediaPlayer.currentPosition / 1000 >= 2

        // Stays empty when there is no cover, no versions or no chosen version, and
        // NotificationHelper then gets "".
        var albumArtUri = ""
        model.imageCover?.versions?.let { versions ->
            val innerVersion = ImageLoader.selectDefaultVersion(baseContext, versions)
            innerVersion?.baseUrl?.let { baseUrl ->
                albumArtUri = baseUrl
            }
        }

        val track = model.currentTrack
        // The zero-based index is shown one-based: index 2 with name "Intro" gives "3. Intro".
        val title = "${model.index + 1}. ${track?.name}"
        val album = model.currentTrack!!.album.name

        // The play/pause flag is !isPlaying, so true is passed while paused.
        NotificationHelper.showMediaNotification(
            baseContext, title, album, !model.isPlaying, albumArtUri,
            canSkipBack, canSkipForward, showProgress, model.prepared
        )
    }

    override fun hideNotification() {
        NotificationHelper.hideMediaNotification(baseContext)
    }
    override fun onCompletion(mp: MediaPlayer?) {
        Timber.i("onCompletion")
        presenter.onCompletion(applicationContext)
    }

    override fun onPrepared(mp: MediaPlayer?) {
        Timber.i("onPrepared")
        // The completion listener is attached only once prepared, because stopPlaying and onError
        // detach it; each successful prepare re-arms it.
        mp?.setOnCompletionListener(this)
        toast?.cancel()
        // Duration is in milliseconds, 0 if mp is null; play() then starts playback through the
        // presenter.
        presenter.mediaPlayerPrepared(mp?.duration ?: 0)
        play()
    }

    override fun startPlaying() {
        mediaPlayer.start()
    }

    override fun pausePlaying() {
        mediaPlayer.pause()
    }

    override fun stopPlaying() {
        // Cleared before stopping so no completion callback reaches the presenter until the next
        // onPrepared attaches it again.
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.stop()
    }

    override fun seekMediaPlayerTo(value: Int) {
        mediaPlayer.seekTo(value)
    }

    override fun resetPlayer() {
        mediaPlayer.reset()
    }

    override fun redirect(uri: String): String {
        // URI.create throws IllegalArgumentException on a malformed string; the resolver's URI is
        // returned as text.
        val uriObject = URI.create(uri)
        return redirectHeadRequest.resolveRedirect(uriObject).toString()
    }

    override fun preparePlayUrl(url: String) {

        // An IOException is printed and nothing is prepared; an IllegalStateException resets the
        // player and retries once, and a second failure propagates to the caller.
        try {
            startPlayingUrl(url)
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            mediaPlayer.reset()
            startPlayingUrl(url)
        }

    }

    /**
     * The source is set before prepareAsync, and listeners are attached before preparing so
     * onPrepared and onError cannot be missed.
     */
    fun startPlayingUrl(url: String) {
        setDataSourceUrl(url)
        setPreparedListener()
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnErrorListener(this)
        prepareAsync()
    }

    @Throws(IOException::class)
    override fun playAlbum(albumTrack: MusicAlbumTrack) {
        // Loading is handed to albumTrack.play with the shared player; the steps after it mirror
        // startPlayingUrl.
        albumTrack.play(applicationContext, mediaPlayer)
        setPreparedListener()
        // Reports 100 percent buffered straight to the presenter instead of registering a
        // buffering listener.
        onBufferingUpdate(mediaPlayer, 100)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnErrorListener(this)
        prepareAsync()
    }

    /**
     * Seeks through the presenter, then publishes fresh state so subscribers see the new position.
     */
    internal fun seekToPosition(position: Int) {
        presenter.seekTo(position)
        updateNotificationState()
    }

    /**
     * Pause, rewind to 0 ms and play again, with pause and play both going through the presenter.
     */
    override fun repeatTrack() {
        pause()
        mediaPlayer.seekTo(0)
        play()
    }

    /**
     * Builds a TrackInfo from the presenter's model and the player and emits it on the binder's
     * subject, where it stays as the latest value.
     */
    fun updateNotificationState() {

        val model = presenter.model

        val canSkipForward = model.index + 1 != model.playlist.size || model.repeat
        val canSkipBack = model.index != 0 || mediaPlayer.currentPosition / 1000 >= 2

        // Fields are filled as mapped below: playback position and duration go into trackNumber
        // and discNumber, the one-based index into albumYear, buffered percent into trackIndex,
        // and the skip, shuffle and repeat flags into isOffline, isHidden, isLocked and isPremium;
        // subscribers must read them by this mapping.
        val trackInfo = TrackInfoBuilder()
        trackInfo.isPlayable = model.isPlaying
        // Position and duration are set only once a track is loaded; otherwise the builder's
        // defaults stay.
        if (model.isTrackLoaded) {
            trackInfo.trackNumber = mediaPlayer.currentPosition
            trackInfo.discNumber = model.duration
        }
        trackInfo.albumYear = model.index + 1
        val currentTrack = model.currentTrack
        if (currentTrack != null) {
            trackInfo.trackTitle = currentTrack.name ?: ""
            trackInfo.durationSeconds = currentTrack.id.toInt()
            trackInfo.alternativeImageUrl = currentTrack.alternativeImageUrl ?: ""
            trackInfo.isDownloaded = currentTrack.alternativeInfo
        }

        val track = model.currentTrack
        if (track != null) {
            val album = track.album
            trackInfo.albumTitle = album.name ?: ""
            trackInfo.albumId = album.id

            var albumArtUri: String? = null

            // Cover art prefers the track's own image versions, falls back to the album's, and
            // ends as "" when neither yields a base URL.
            if (track.track.imageVersions != null) {
                val innerVersion =
                    ImageLoader.selectDefaultVersion(applicationContext, track.track.imageVersions!!)
                albumArtUri = innerVersion?.baseUrl
            }

            if (albumArtUri == null && album.imageVersions != null) {
                val innerVersion =
                    ImageLoader.selectDefaultVersion(applicationContext, album.imageVersions!!)
                albumArtUri = innerVersion?.baseUrl
            }
            trackInfo.coverImageUrl = albumArtUri ?: ""
        }

        trackInfo.trackIndex = model.bufferedPercent
        trackInfo.isOffline = canSkipForward
        trackInfo.isHidden = canSkipBack
        trackInfo.isLocked = model.shuffle
        trackInfo.isPremium = model.repeat
        // True when the playlist holds exactly one track.
        trackInfo.isExpired = model.playlist.size == 1

        binder.subject.onNext(trackInfo.build())

    }

    @Throws(IOException::class, IllegalStateException::class)
    open fun setDataSourceUrl(url: String) {
        // Reset returns the player to the Idle state, the only state where setDataSource is
        // allowed, so a player that is mid-playback can be reloaded.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter calling back into this destroyed view.
        presenter.detach()
        Timber.i("Destroy")
    }

    internal fun getCurrentTrack(): MusicAlbumTrack? = presenter.model.currentTrack


    override fun onStart(intent: Intent?, startId: Int) {
        Timber.i("onStart")
        super.onStart(intent, startId)
        // Handles the "playpause", "next", "previous" and "close" actions; a null or unknown
        // action does nothing.
        when (intent?.action) {
            "playpause" -> {
                presenter.playOrPause(applicationContext)
            }
            "next" -> {
                nextTrack(true)
            }
            "previous" -> {
                previousTrack(true, true)
            }
            "close" -> {
                presenter.stop()
            }
        }

    }

    /**
     * One binder per service instance, so every bound client shares the same subject and sees the
     * same stream.
     */
    private val binder = LocalBinder()
    internal fun getTrackStarted(): Long = presenter.getTrackStarted()
    internal open fun prepareAsync() {
        mediaPlayer.prepareAsync()
    }

    // Hook up the media button receiver.
    private fun registerMediaButton() {
        // Construct a component name for our media button receiver.
        val eventReceiver = ComponentName(applicationContext, MediaButtonReceiver::class.java)
        // Unregistering first means repeated calls leave a single registration for the receiver.
        audioManager.unregisterMediaButtonEventReceiver(eventReceiver)
        audioManager.registerMediaButtonEventReceiver(eventReceiver)
        // The RemoteControlClient is built only once; later calls only refresh the button receiver
        // registration.
        if (remoteControlClient == null) {
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            mediaButtonIntent.component = eventReceiver
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
            // intent, and newer Android versions require an explicit mutability flag.
            val broadcast = PendingIntent.getBroadcast(
                applicationContext, 0, mediaButtonIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            val remoteControlClient = RemoteControlClient(broadcast)
            // Advertises play, next, previous and pause to the system's remote controls.
            remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY or RemoteControlClient.FLAG_KEY_MEDIA_NEXT or RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS or RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
            )
            this.remoteControlClient = remoteControlClient
            audioManager.registerRemoteControlClient(remoteControlClient)
        }
    }

    /**
     * Looks up AUDIO_SERVICE from the application context and wraps it in the adapter.
     */
    fun createAudioFocusManager(): AudioSessionController {
        val audioManager = application.getSystemService(
            Context.AUDIO_SERVICE
        ) as AudioManager
        return AudioFocusManagerAdapter(audioManager)
    }

}
