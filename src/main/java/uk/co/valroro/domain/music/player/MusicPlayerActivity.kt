/*
 * Runs the screen for a music player: it starts and binds a background player service, hands the
 * bound service to the view model and the player view, and redraws the view from the view model's
 * state. Launch extras built by createArguments set the track before binding. The bound connection
 * is kept so onDestroy can unbind it. The progress timer runs only between onResume and onPause.
 */
package uk.co.valroro.domain.music.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import actionbar.ContentScope
import dagger.hilt.android.AndroidEntryPoint
import divider.PlayerView
import app.player.MusicPlayerViewModel
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import io.reactivex.subjects.Subject
import music2.TrackInfo
import javax.inject.Inject
import javax.inject.Provider
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.music.player.service.MediaPlayerService3

/**
 * Base activity for the music player: hosts the player view, binds to [MediaPlayerService3]
 * and forwards the player state from the view model to the view.
 */
abstract class MusicPlayerActivity : BaseActionBarActivity(), GestureDetector.OnGestureListener {

    @Inject
    lateinit var viewModelProvider: Provider<MusicPlayerViewModel>

    /**
     * Created on first read through the injected provider, so it must not be read before
     * viewModelProvider is injected, or the lateinit access throws.
     */
    val viewModel: MusicPlayerViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get))[MusicPlayerViewModel::class.java]
    }

    private var playerView: PlayerView? = null

    private lateinit var mDetector: GestureDetectorCompat

    private lateinit var mBinder: MediaPlayerService3.LocalBinder

    /**
     * Called from onServiceConnected; the view and the view model both get the same service
     * instance.
     */
    fun attachPlayerService(mediaPlayerService: MediaPlayerService3, subject: Subject<TrackInfo>) {
        playerView?.attachService(mediaPlayerService)
        viewModel.bindService(mediaPlayerService, subject)
    }


    /**
     * Stays null unless bindPlayerService ran, so onDestroy unbinds only what this activity bound.
     */
    private var connection: ServiceConnection? = null

    fun bindPlayerService(connection: ServiceConnection) {
        val serviceIntent = Intent(this, MediaPlayerService3::class.java)
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
        this.connection = connection
    }

    /**
     * Unbinding ends this binding only; the service was also started in onCreate, so it is not
     * stopped here.
     */
    override fun onDestroy() {
        connection?.let(::unbindService)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //root view
        setContentView(R.layout.activity_main)
        //find view for the container where element will be added.
        val container = findViewById<ViewGroup>(R.id.container)

        //inflate the layout and add it into container.
        LayoutInflater.from(this).inflate(R.layout.activity_music_player, container, true)

        actionBarComponent.bindViews(this)
        actionBarComponent.applySettings(this, ActionBarSettings.create(LeftIconMode.BACK, ContentScope.NONE))

        // Starting the service before binding lets it keep running after the activity unbinds.
        val serviceIntent = Intent(applicationContext, MediaPlayerService3::class.java)
        startService(serviceIntent)
        val mediaPlayerView = findViewById<View>(R.id.media_player_container)

        val bundle: Bundle? = intent.extras

        //get track and album track from bundle.
        if (bundle != null) {
            // The album is read from "TRACK_FOLDER" and the track from "ALBUM_TRACK", the keys
            // createArguments writes; missing booleans read as false.
            viewModel.setTrack(
                bundle.getParcelable("TRACK_FOLDER"), bundle.getParcelable("ALBUM_TRACK"), bundle.getBoolean("stopOnHide"), bundle.getBoolean("minimalControls")
            )
        }

        //bind player service.
        if (viewModel.service == null) {
            // A null service means no service is attached yet; binding is skipped only when the
            // extras set "dont_start_service" to true, which createArguments never sets.
            if (bundle == null || !bundle.getBoolean("dont_start_service")) {
                bindPlayerService(object : ServiceConnection {
                    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                        // A binder of any other type is ignored, so nothing is attached.
                        if (service is MediaPlayerService3.LocalBinder) {
                            mBinder = service
                            attachPlayerService(service.service, service.subject)
                        }
                    }

                    override fun onServiceDisconnected(name: ComponentName) {
                        // The system calls this when the service's process goes away, not on a
                        // normal unbind.
                        Toast.makeText(this@MusicPlayerActivity, R.string.error_message_start_media_player, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        } else {
            // With a service already attached, the view model keeps it; the track is resynced only
            // when launch extras exist.
            if (intent.extras != null) {
                viewModel.syncTrack()
            }
            viewModel.pausePlayback()
        }

        //create player view object.
        playerView = PlayerView(this, mediaPlayerView!!)
        //observer changes in view model, ite state of music player model.
        viewModel.state.observe(this) {
            // The service's state, as MediaPlayerService3 fills it; isDownloaded is passed as its string form.
            playerView?.render(
                it.isPlayable,
                it.trackNumber,
                it.discNumber,
                it.albumYear,
                it.trackTitle,
                it.albumTitle,
                it.coverImageUrl,
                it.trackIndex,
                it.albumInfo,
                it.albumCredits,
                it.isDownloaded.toString(),
                it.isOffline,
                it.isHidden,
                it.isLocked,
                it.isPremium,
                it.isExpired
            )
        }


        // The detector uses this activity as its listener, so the callbacks below decide which
        // gestures dispatchTouchEvent consumes.
        mDetector = GestureDetectorCompat(this, this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startProgressTimer in onResume, so no timer runs while the activity is
        // paused.
        viewModel.stopProgressTimer()
    }

    override fun onResume() {
        super.onResume()
        // Playback is paused every time the screen resumes, before the timer restarts.
        viewModel.pausePlayback()
        viewModel.startProgressTimer()
        val intentFilter = IntentFilter()
        intentFilter.addAction("musicplayerstop")
        intentFilter.addAction("music-player-status-refreshListData")
    }

    /**
     * Returning false here does not consume the down event.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        //do nothing
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
        //do nothing
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * A null event is dropped with false.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        // When the detector reports a gesture handled, the event is not passed to the views; every
        // callback here returns false, so a subclass that returns true takes that event away from
        // the views.
        return if (mDetector.onTouchEvent(ev)) {
            return true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onBackPressed() {
        // Finishes the activity directly instead of using the base back handling.
        finish()
    }


    companion object {
        /**
         * Builds the extras that onCreate reads; for example createArguments(album, track, true,
         * false) makes onCreate call setTrack(album, track, true, false).
         */
        fun createArguments(album: MusicAlbum?, track: MusicAlbumTrack?, stopOnHide: Boolean, minimalControls: Boolean): Bundle {
            val args = Bundle()
            args.putBoolean("stopOnHide", stopOnHide)
            args.putBoolean("minimalControls", minimalControls)
            args.putParcelable("ALBUM_TRACK", track)
            args.putParcelable("TRACK_FOLDER", album)
            return args
        }
    }

    /**
     * The concrete Hilt-annotated subclass that is launched, since this base class is abstract.
     */
    @AndroidEntryPoint
    class EntryPoint : HiltMusicPlayerActivity()
}
