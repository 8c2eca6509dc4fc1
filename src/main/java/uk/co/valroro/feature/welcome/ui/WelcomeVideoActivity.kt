/*
 * Plays one looping intro video from a URL passed in the launch intent. It fills the screen with
 * no controls and reports through WelcomeVideoContract whether the user pressed continue (true) or
 * left any other way (false). A new player with a disk-cached data source is built in every
 * onStart, played in onResume, paused in onPause and released in onStop. A mute checkbox stores
 * its choice in IntroPreferencesViewModel and mirrors it onto the player's device mute, while a
 * listener swaps a progress view for the player view by playback state.
 */
package uk.co.valroro.feature.welcome.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.DefaultDatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import locale.getLocalizedContext
import app.onboarding.PlayerFactory
import app.onboarding.cacheWithLifecycle
import app.theme.createContext
import uk.co.valroro.cvgnation.R
import app.welcome.IntroPreferencesViewModel
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.datasource.cache.SimpleCache

abstract class WelcomeVideoActivity : AppCompatActivity() {

    @Inject
    internal lateinit var exoPlayerFactory: PlayerFactory

    private lateinit var pageRoot: View
    private lateinit var progressContainer: View
    private lateinit var playerView: PlayerView
    private lateinit var continueButton: View
    private lateinit var muteSwitch: CheckBox
    private lateinit var muteSwitchContainer: View

    /**
     * Null until the first onStart; every later onStart replaces it with a newly built player.
     */
    private var player: ExoPlayer? = null

    @AndroidEntryPoint
    class EntryPoint : WelcomeVideoActivityBase()

    class WelcomeVideoContract : ActivityResultContract<String, Boolean>() {

        override fun createIntent(context: Context, input: String): Intent {
            // Targets the Hilt-enabled EntryPoint subclass and carries the URL that initialUrl
            // reads back.
            return Intent(context, EntryPoint::class.java).apply {
                putExtra(KEY_INITIAL_URL, input)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            // Any other code, including the RESULT_CANCELED default set in onCreate, maps to
            // false.
            return resultCode == Activity.RESULT_OK
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(createContext(getLocalizedContext(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_video)

        pageRoot = findViewById<View>(R.id.page_root)!!
        progressContainer = findViewById<View>(R.id.progress_container)!!
        playerView = findViewById<PlayerView>(R.id.player_view)!!
        continueButton = findViewById<View>(R.id.btn_continue)!!
        muteSwitch = findViewById<CheckBox>(R.id.mute_switch)!!
        muteSwitchContainer = findViewById<View>(R.id.mute_switch_container)!!

        setupNavigationBar()
        // This runs before any player exists, so the applyMute triggered by restoring the checkbox
        // does nothing; onStart applies the setting once the player is built.
        setupMuteSwitch()

        // This is the default result, so back navigation or any finish other than continue reports
        // false.
        setResult(Activity.RESULT_CANCELED)

        continueButton.setOnClickListener(::onContinueClick)
    }

    override fun onPause() {
        player?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onStart() {
        super.onStart()

        setupPlayer()
        // This must follow setupPlayer, because applyMute has no effect while player is null.
        applyMute(introPreferences.isIntroMuted)
    }

    override fun onStop() {
        player?.apply {
            // The visibility listener is detached before the player's resources are released.
            removeListener(playerListener)
            release()
        }
        super.onStop()
    }

    private fun setupPlayer() {
        player = createPlayer().apply {
            playWhenReady = true
            // Repeat the single video
            repeatMode = Player.REPEAT_MODE_ONE
            addListener(playerListener)

            // Ensure we don't shrink the player, but fill the whole surface
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

            playerView.player = this
            playerView.useController = false
            playerView.hideController()

            // With resetPosition set to true, every start plays from the item's default position,
            // so the video restarts after each stop and start.
            setMediaItems(listOf(MediaItem.fromUri(initialUrl)), true)
            prepare()
        }
    }

    private fun createPlayer(): ExoPlayer {
        // The factory's upstream source is wrapped in a CacheDataSource backed by a SimpleCache in
        // cacheDir. NoOpCacheEvictor never evicts by size, so downloaded video stays cached across
        // plays.
        return exoPlayerFactory.createPlayer(this, { upstreamDataSource ->
            val cache = SimpleCache(
                cacheDir,
                NoOpCacheEvictor(),
                DefaultDatabaseProvider(StandaloneDatabaseProvider(this))
            ).cacheWithLifecycle(this)

            CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamDataSource)
        })
    }

    private val initialUrl: String
        get() {
            // This is read in setupPlayer during onStart and throws if the caller omitted the
            // extra.
            return intent.extras?.getString(KEY_INITIAL_URL)
                ?: throw IllegalArgumentException("Make sure to pass $KEY_INITIAL_URL")
        }

    // Shows the player once it is buffering, ready or ended; otherwise the progress view
    private val playerListener: Player.Listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // 2, 3 and 4 are STATE_BUFFERING, STATE_READY and STATE_ENDED, so only STATE_IDLE (1)
            // keeps the progress view up, for example before preparation or after an error.
            val isPlaying = state == 2 || state == 3 || state == 4
            progressContainer.isVisible = isPlaying.not()
            playerView.isVisible = isPlaying
        }
    }

    private fun applyMute(mute: Boolean) {
        // With no player, null differs from either Boolean so the branch is taken, but the safe
        // call then does nothing.
        if (player?.isDeviceMuted != mute) {
            player?.setDeviceMuted(mute)
        }
    }

    private fun onContinueClick(view: View) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupMuteSwitch() {
        muteSwitch.setOnCheckedChangeListener(::onMuteChanged)
        // This is set after the listener, so restoring true fires onMuteChanged, which writes the
        // same value back.
        muteSwitch.isChecked = introPreferences.isIntroMuted
    }

    private fun onMuteChanged(view: CompoundButton, checked: Boolean) {
        introPreferences.setIntroMuted(checked)
        applyMute(checked)
    }

    private val introPreferences: IntroPreferencesViewModel
        get() {
            // A fresh factory and delegate are built on each access, but viewModels returns the
            // instance already held in the activity's ViewModelStore after the first creation, so
            // all reads share one object.
            val viewModelProviderFactory = viewModelFactory {
                initializer {
                    IntroPreferencesViewModel(applicationContext as Application)
                }
            }

            val viewModel: IntroPreferencesViewModel by viewModels { viewModelProviderFactory }
            return viewModel
        }

    private fun setupNavigationBar() {
        val navBarColor = ContextCompat.getColor(this, android.R.color.black)
        window.navigationBarColor = navBarColor
        // The divider colour property only exists from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) window.navigationBarDividerColor = navBarColor
    }

    companion object {
        private const val KEY_INITIAL_URL = "initialUrl"
    }
}
