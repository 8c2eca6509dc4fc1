/*
 * An Android screen where an artist previews the camera, enters standby, broadcasts live through
 * the Bambuser Broadcaster SDK and then chooses whether to save the stream as a post. Granting
 * camera and microphone permission calls startBroadcast(false). That asks the live stream
 * repository for a stream id and an application id, and startBroadcaster then builds the
 * Broadcaster and attaches its camera surface. The standby button reports standby to the backend
 * and, after a five-second countdown, enables the live button. Going live starts the RTMP
 * broadcast, and once the SDK reports a broadcast id the backend is told, with a retry until it
 * succeeds. Flags such as isStreaming, isInStandby, isLoading, broadcasterStarting and
 * connectionTested, together with one main-thread handler, are shared across these steps and are
 * torn down in onPause and onDestroy.
 */
package uk.co.valroro.domain.livechat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import animation.GlowAnimation
import bandwidth.BandwidthSubject
import bandwidth.NetStats
import app.chat.BaseActivity
import app.chat.ViewCounterViewModel
import app.chat.showStandbyDialog
import com.bambuser.broadcaster.BroadcastStatus
import com.bambuser.broadcaster.Broadcaster
import com.bambuser.broadcaster.CameraError
import com.bambuser.broadcaster.ConnectionError
import app.network.redirect.ConnectivityChecker
import app.dialog.BandwidthTestDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import logging.CrashLogger
import messaging.StreamMessenger
import permission.registerActivityRequest
import prompts.buildDialog
import prompts.styleWith
import app.nav.SensorOrientationChecker
import app.styling.appComponent
import app.styling.withAlphaFraction
import timber.log.Timber
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.enableImmersiveModeForActivity
import app.ui.window.setNavigationBarColor2
import app.ui.window.setStatusBarColor
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError
import uk.co.valroro.lib.permission.PermissionRequest
import view.setBackgroundTint
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class ArtistBroadcastActivity2 : BaseActivity() {

    /**
     * Holds the camera surface. setupBroadcastSurface empties and refills it, and onPause empties
     * it, so the surface view is rebuilt on every resume.
     */
    private lateinit var broadcastSurfaceWrap: FrameLayout

    /**
     * Must be assigned before onResume runs, because onResume starts it and onPause stops it with
     * no null check.
     */
    lateinit var sensorOrientationChecker: SensorOrientationChecker

    /**
     * Gates startBroadcast. It becomes true only in the grant branch of requestPermissions and is
     * never reset.
     */
    private var permissionGranted = false
    /**
     * Created as a field so it exists before checkPermissions runs in onCreate; it asks for
     * microphone and camera together.
     */
    private val permissionRequest = registerActivityRequest(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    )

    // camera transport button views
    private lateinit var cameraStandbyButton: ImageView
    private lateinit var cameraLiveButton: ImageView
    private lateinit var cameraStopButton: ImageView
    /**
     * Shows the live state and also opens the stop dialog when tapped, as the stop button does.
     */
    private lateinit var glowingLiveIndicator: View
    private lateinit var switchCameraButton: ImageView

    // standby counter views
    private lateinit var viewersCount: TextView
    private lateinit var timeInStandbySecs: TextView
    private lateinit var standbyOverlay: View
    private lateinit var thisWayUpOverlay: View

    // debug and connection status views
    private lateinit var nanoStats: TextView
    private lateinit var netStats: TextView
    private lateinit var url: TextView
    private lateinit var livePreview: Button
    private lateinit var pubnubState: TextView
    private lateinit var pubnubMessage: TextView
    private lateinit var connectionOverlay: View
    private lateinit var testingOverlay: View
    private lateinit var testingConnectionStatus: TextView
    private lateinit var testingConnectionStatus2: TextView
    /**
     * Shows the whole seconds left in the five-second standby countdown. The countdown's onFinish
     * and onPause hide it again.
     */
    lateinit var waitingPeriodForStandBy: TextView

    private lateinit var glowAnimation: GlowAnimation

    /**
     * Flips on each tap of the debug toggle and picks one of two background colours.
     */
    private var overlayToggled = false

    /**
     * Read from the intent extra in onCreate and may be null. When saving or asking to post, a
     * null value falls back to getLatestPostGroupKey.
     */
    private var groupKey :String? = null

    /**
     * Set by the SDK callback onBroadcastIdAvailable. notifyGoLive does nothing while it is null.
     */
    private var broadcastId: String? = null

    /**
     * Takes a copy of the view model's stream id when streaming stops, so the saved result still
     * has an id after the view model's id is cleared.
     */
    private var liveStreamId: String? = null

    private var wasInterruptedByBackground = false

    /**
     * Set by startStreaming and cleared by stopBroadcasting. It decides whether back needs
     * confirming, whether stopping sends a stream-ended message and whether the orientation
     * overlay may change.
     */
    private var isStreaming = false

    /**
     * Set when standby UI is entered. stopBroadcasting sends the standby-ended message only while
     * it is true and then clears it, so the message goes out once per standby.
     */
    private var isInStandby = false

    /**
     * While true, bandwidth updates from bandwidthSubject are ignored. startUplinkTest sets it,
     * and setUplinkTestRunning lets other classes clear it.
     */
    private var isUplinkTestRunning = false

    /**
     * Kept so onPause can cancel the countdown before it re-enables the live button.
     */
    private var standbyCountDownTimer: CountDownTimer? = null

    /**
     * Becomes true only when an AVERAGE or GOOD status is applied. Until then startBroadcaster
     * runs an uplink test instead of starting the RTMP broadcast.
     */
    private var connectionTested = false

    /**
     * Stops a second createLiveStream request from starting while one is in flight. It is cleared
     * on request failure and in onPause, so a later startBroadcast can fetch again.
     */
    private var broadcasterStarting = false

    /**
     * Must be assigned before observeStreamState runs, which is posted 100 ms after onCreate.
     */
    lateinit var bandwidthSubject: BandwidthSubject

    /**
     * Must be assigned before standby or streaming begins; it sends the session, stream-started
     * and ended messages.
     */
    lateinit var artistStreamMessenger: StreamMessenger

    /**
     * Mirrors the loading spinner. enterStandby ignores taps while it is true, and the landscape
     * fade-out is held back.
     */
    private var isLoading = false

    /**
     * Runs on the main looper and carries the net-stats loop, the delayed stream-state
     * subscription and both retry callbacks. removeCallbacksAndMessages(null) in onPause and
     * onDestroy clears all of them at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var standbyStartTime = 0L
    private val standbyTicker = object : Runnable {
        override fun run() {
            // Gives the elapsed whole seconds; abs keeps the count non-negative if the clock moves
            // back. For example, 12,400 ms since standby started gives 12, which the plural
            // resource renders with the seconds wording.
            val seconds = abs((System.currentTimeMillis() - standbyStartTime) / 1000).toInt()
            timeInStandbySecs.text = resources.getQuantityString(
                R.plurals.number_of_seconds,
                seconds,
                seconds
            )
            // Reposts itself every 900 ms, just under a second, so the shown count does not skip a
            // value. It stops only when startStreaming or onPause removes it from standbyOverlay.
            standbyOverlay.postDelayed(this, 900)
        }
    }
    private var streamingStartTime = 0L
    private var maxViewerCount = 0

    /**
     * Both retry lambdas are stored once, so removeCallbacks gets the same instance that
     * postDelayed queued; a fresh lambda would not match and the retry would stay pending.
     */
    private var startRetryCallback: () -> Unit = { startBroadcast(false) }
    private var notifyRetryCallback: () -> Unit = { notifyGoLive() }

    /**
     * Kept so an older test dialog can be dismissed before a new one is shown, and so it can be
     * closed in onDestroy.
     */
    private var bandwidthDialog: BandwidthTestDialog? = null

    /**
     * The three bands that getConnectionStatus maps a bandwidth reading into.
     */
    enum class ConnectionStatus {
        POOR,
        AVERAGE,
        GOOD,
    }

    companion object {
        /**
         * Readings below this are POOR; readings from here up to 255 are AVERAGE.
         */
        val POOR_BANDWIDTH_THRESHOLD = 128

        /**
         * The extra is written even when groupKey is null, so onCreate then finds the extra and
         * reads it back as null.
         */
        fun createIntent(context: Context, groupKey: String?) =
            Intent(context, ArtistBroadcastActivity2::class.java).apply {
                putExtra("group_key_param", groupKey)
            }

        // What the screen's dialog listener and error handler classes reach it through.
        fun saveResultFromCallback(activity: ArtistBroadcastActivity2, savePost: Boolean) = activity.finishWithResult(savePost)
        fun startStreamingFromCallback(activity: ArtistBroadcastActivity2) = activity.startStreaming()
        fun getThisWayUpOverlayView(activity: ArtistBroadcastActivity2) = activity.thisWayUpOverlay
        fun stopBroadcastingFromCallback(activity: ArtistBroadcastActivity2) = activity.stopBroadcasting()
        /**
         * Gives outside callers the same handler that onPause and onDestroy clear, so anything
         * they post is dropped with the rest.
         */
        fun getMainHandlerOf(activity: ArtistBroadcastActivity2) = activity.mainHandler
        fun askToPostStreamFromCallback(activity: ArtistBroadcastActivity2) = activity.askToPostStream()
        fun startBroadcastFromCallback(activity: ArtistBroadcastActivity2, setupRtmp: Boolean) = activity.startBroadcast(setupRtmp)
        fun handleGoLiveErrorFromCallback(activity: ArtistBroadcastActivity2, error: Throwable) = activity.handleGoLiveError(error)
        fun handleStandbyErrorFromCallback(activity: ArtistBroadcastActivity2, error: Throwable) = activity.handleStandbyError(error)
    }

    private val disposables = CompositeDisposable()
    /**
     * Null until the first successful createLiveStream gives an application id. After that it is
     * reused across pause and resume, and only this class can replace it.
     */
    var broadcaster: Broadcaster? = null
        private set
    /**
     * Stored when the Broadcaster is created. enterStandby treats a null value like being offline,
     * because standby needs a broadcaster.
     */
    private var applicationId: String? = null

    private fun setupBroadcastSurface() {
        // Removing the old children first stops surfaces from stacking when this runs both from
        // onResume and from startBroadcaster.
        broadcastSurfaceWrap.removeAllViews()
        val view = LayoutInflater.from(this)
            .inflate(R.layout.activity_exoplayer_bambuser, broadcastSurfaceWrap, true)
        // If no broadcaster exists yet, the surface is inflated but not attached; startBroadcaster
        // calls this again once it creates one.
        broadcaster?.setCameraSurface(view.findViewById<SurfaceView>(R.id.surface_view))
    }

    /**
     * Must run after setContentView; requireViewById throws if any of these ids is missing from
     * the layout.
     */
    private fun bindViews() {
        broadcastSurfaceWrap = requireViewById(R.id.broadcast_surface_wrap)

        cameraStandbyButton = requireViewById(R.id.camera_standby_button)
        cameraLiveButton = requireViewById(R.id.camera_live_button)
        cameraStopButton = requireViewById(R.id.camera_stop_button)
        glowingLiveIndicator = requireViewById(R.id.glowing_live_indicator)
        switchCameraButton = requireViewById(R.id.switch_camera_button)

        viewersCount = requireViewById(R.id.viewers_count)
        timeInStandbySecs = requireViewById(R.id.time_in_standby_secs)
        standbyOverlay = requireViewById(R.id.standby_overlay)
        thisWayUpOverlay = requireViewById(R.id.this_way_up_overlay)

        nanoStats = requireViewById(R.id.nano_stats)
        netStats = requireViewById(R.id.net_stats)
        url = requireViewById(R.id.url)
        livePreview = requireViewById(R.id.live_preview)
        pubnubState = requireViewById(R.id.pubnub_state)
        pubnubMessage = requireViewById(R.id.pubnub_message)
        connectionOverlay = requireViewById(R.id.connection_overlay)
        testingOverlay = requireViewById(R.id.testing_overlay)
        testingConnectionStatus = requireViewById(R.id.testing_connection_status)
        testingConnectionStatus2 = requireViewById(R.id.testing_connection_status2)
        waitingPeriodForStandBy = requireViewById(R.id.standby_mode_waiting_period_text)

        requireViewById<View>(R.id.toggle_pubnub).setOnClickListener { toggleOverlayColor(it) }
        switchCameraButton.setOnClickListener { switchCamera() }
        cameraStandbyButton.setOnClickListener { enterStandby() }
        cameraLiveButton.setOnClickListener { showGoLiveDialog() }
        cameraStopButton.setOnClickListener { showStopDialog() }
        glowingLiveIndicator.setOnClickListener { showStopDialog() }
    }

    /**
     * Built lazily through ViewModelProvider, so the factory is called only when no instance
     * already exists for this activity.
     */
    private val viewModel: ViewCounterViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory { ViewCounterViewModel(liveStreamRepository()) }
        ).get(ViewCounterViewModel::class.java)
    }

    private val viewerCountListener = object : Broadcaster.ViewerCountObserver {
        // Sends each current-viewer count to the view model and the counter text, and keeps the
        // highest value seen in maxViewerCount.
        override fun onCurrentViewersUpdated(value: Long) {
            Timber.d("PRESENCE_: $value")
            val user = accountRepository().latestUserInstance()
            Timber.i("User:${user?.id},  occupancy: $value")
            viewModel.setViewerCount(value)

            viewersCount.text = "$value"
            if (value > maxViewerCount) {
                maxViewerCount = value.toInt()
            }
        }

        override fun onTotalViewersUpdated(value: Long) {
        }
    }

    private fun notifyGoLive() {
        // Needs both a stream id from the backend and a broadcast id from the SDK. If either is
        // missing it returns and queues no retry.
        if (viewModel.getStreamId() != null && broadcastId != null) {
            val streamId = viewModel.getStreamId()
            val groupKey = groupKey
            val broadcastId = broadcastId
            Timber.i("Notify go live: \$$streamId $groupKey $broadcastId")
            val single = liveStreamRepository().streamGoLive(
                viewModel.getStreamId() ?: 0L,
                true,
                broadcastId ?: ""
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // Success cancels any queued retry. Failure goes to handleGoLiveError, which queues
            // another attempt 2 s later, so the attempts repeat until one succeeds or the handler
            // is cleared.
            disposables.add(single.subscribe({
                Timber.i("Notify go live success")
                Timber.i("goLive")
                mainHandler.removeCallbacks(notifyRetryCallback)
            }, ::handleGoLiveError))
        }
    }

    private val broadcasterListener = object : Broadcaster.Observer {
        // Camera and connection errors both end in showError, which stops the broadcast and resets
        // the buttons.
        override fun onCameraError(cameraError: CameraError) {
            Timber.d("Bambuser")
            CrashLogger.log("Bambuser: Received camera error: $cameraError")
            showError(BasicError(0, "Camera error"))
        }

        override fun onConnectionError(connectionError: ConnectionError, errorMessage: String?) {
            Timber.d("Bambuser")
            CrashLogger.log("Bambuser: Received connection error: $connectionError, $errorMessage")
            val error = BasicError(0, errorMessage ?: "Connection error")
            showError(error)
        }

        override fun onConnectionStatusChange(broadcastStatus: BroadcastStatus) {
            Timber.d("Received status change: $broadcastStatus")
            // Only the reconnecting state is shown to the user; every other status is just logged.
            if (broadcastStatus == BroadcastStatus.RECONNECTING) {
                showToast(R.string.no_internet_connection)
            }
        }

        override fun onChatMessage(s: String) {
            Timber.d("Bambuser")
        }

        override fun onBroadcastIdAvailable(id: String) {
            Timber.d("Bambuser")
            // The id has to be stored before notifyGoLive, which checks it. The stream-started
            // message and the viewer counter follow once the SDK has a broadcast.
            this@ArtistBroadcastActivity2.broadcastId = id
            notifyGoLive()
            sendStreamingMessage()
            viewModel.startViewCounter()
        }

        override fun onCameraPreviewStateChanged() {

        }

        override fun onResolutionsScanned() {

        }

        override fun onStreamHealthUpdate(health: Int) {

        }

        override fun onBroadcastInfoAvailable(s: String, s1: String) {
            Timber.d("Bambuser")
        }
    }

    // click listener for back button
    override fun onBackPressed() {
        // While live, leaving needs confirmation. Confirming stops the broadcast and finishes
        // without asking to post, so no result is set and the caller gets the default cancelled
        // result.
        if (isStreaming) {
            buildDialog("PROMPT_LEAVING") {
                title = getString(R.string.golive_title)
                message = getString(R.string.confirm_end_livestream)
                positiveButton = getString(R.string.ok_button)
                negativeButton = getString(R.string.cancel_button)
                positiveClickListener = {
                    stopBroadcasting()
                    finish()
                }
                styleWith(this@ArtistBroadcastActivity2)
            }.show()
        } else {
            Timber.d("ArtistBroadcast exit by back button")
            super.onBackPressed()
        }
    }

    override fun handleError(th: Throwable) {
        // Turns any throwable into a BasicError so it follows the same stop-and-toast path as
        // stream errors.
        showError(th.toBasicError())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fades the "this way up" overlay in or out to match the new orientation.
        updateOrientationOverlay(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, groupKey stays null.
        intent?.let {
            if (it.hasExtra("group_key_param")) {
                groupKey = it.getStringExtra("group_key_param")
            }
        }

        setContentView(R.layout.activity_artist_broadcast_2)
        bindViews()
        val actionBarLayout: View =  requireViewById(R.id.actionbar_layout)
        actionBarLayout.visibility = View.GONE

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        glowAnimation = GlowAnimation(glowingLiveIndicator)

        requireViewById<View>(R.id.debug_stuff).visibility = View.GONE

        // A granted request calls startBroadcast(false), which begins fetching the stream and
        // application ids.
        checkPermissions()

        // Refreshes the network stats text every 5 s. It keeps going until onPause or onDestroy
        // clears the handler.
        mainHandler.post(object : Runnable {
            override fun run() {
                val stats = NetStats.startMonitor(this@ArtistBroadcastActivity2)
                netStats.text = stats.toString()
                mainHandler.postDelayed(this, 5000)
            }
        })

        // Subscribes to stream state and bandwidth 100 ms after creation. If the activity pauses
        // inside that window, the handler clearing drops this post.
        mainHandler.postDelayed({
            observeStreamState()
        }, 100)

        enableImmersiveModeForActivity(1L, TimeUnit.SECONDS)
        switchCameraButton.visibility = View.VISIBLE

        val backgroundColor = appComponent().color("post_background")
        // The same 70% translucent background colour tints the right bar, the status bar and the
        // navigation bar.
        val paint = backgroundColor.withAlphaFraction(0.7f)

        requireViewById<View>(R.id.right_bar).setBackgroundTint(paint)
        setStatusBarColor(paint); setNavigationBarColor2(paint)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing with state loss allowed avoids an exception when state has already been saved
        // by this point in teardown.
        bandwidthDialog?.dismissAllowingStateLoss()
        bandwidthDialog = null
        broadcaster?.onActivityDestroy()
        mainHandler.removeCallbacks(notifyRetryCallback)
        mainHandler.removeCallbacks(startRetryCallback)
        mainHandler.removeCallbacksAndMessages(null)

        viewModel.unsubscribe()
    }

    /**
     * Pausing ends any live or standby session: it stops the tickers, the countdown, the broadcast
     * and the viewer counter.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("ArtistBroadcast stopped by onPause")
        mainHandler.removeCallbacks(startRetryCallback)
        mainHandler.removeCallbacks(notifyRetryCallback)
        mainHandler.removeCallbacksAndMessages(null)

        viewModel.unsubscribe()
        sensorOrientationChecker.stop()
        standbyOverlay.removeCallbacks(standbyTicker)
        standbyOverlay.visibility = View.GONE
        standbyCountDownTimer?.cancel()
        waitingPeriodForStandBy.visibility = View.GONE
        standbyCountDownTimer = null

        broadcaster?.onActivityPause()
        stopBroadcasting()
        viewModel.stopViewCounter()

        // Reset so that onResume's startBroadcast can fetch again if an earlier request never
        // finished.
        broadcasterStarting = false

        broadcastSurfaceWrap.removeAllViews()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("ArtistBroadcast View return from background")
        val config = resources.getConfiguration()
        updateOrientationOverlay(config)
        sensorOrientationChecker.start()
        // Each orientation value from the sensor is wrapped in a bare Configuration, so the
        // overlay follows the physical device even when the activity's configuration does not
        // change.
        subscribeTo(sensorOrientationChecker.orientation(), { orientation ->
            val orientationConfig = Configuration()
            orientationConfig.orientation = orientation
            updateOrientationOverlay(orientationConfig)
        }, this::handleError)
        // With a broadcaster already present this reuses it, and the uplink test runs again while
        // no AVERAGE or GOOD result has been recorded. Without one it starts the id fetch. The
        // surface is then rebuilt and attached.
        startBroadcast(false)
        setupBroadcastSurface()
        broadcaster?.onActivityResume()
        viewModel.startViewCounter()
    }

    override fun onStart() {
        super.onStart()
        // Shows a one-time ended notice and clears the flag, so the dialog is not repeated on the
        // next start.
        if (wasInterruptedByBackground) {
            Timber.d("ArtistBroadcast was interrupted by going to background")
            wasInterruptedByBackground = false
            buildDialog("LIVESTREAM_ENDED") {
                title = getString(R.string.live_stream_ended)
                message = getString(R.string.live_stream_ended_description)
                negativeButton = getString(R.string.ok_button)
                styleWith(this@ArtistBroadcastActivity2)
            }.show()
        }
    }

    override fun clearSubscriptions() {
        super.clearSubscriptions()
        // clear disposes the current subscriptions but leaves the container usable for later
        // requests.
        disposables.clear()
    }

    private fun getGroupName(groupKey: String?): String? {
        val user = accountRepository().latestUserInstance()
        // Returns null when there is no user, no group list or no group with that key.
        return user?.filteredAccessibleGroups?.find { it.key == groupKey }?.name
    }

    private fun getLatestPostGroupKey(): String? {
        val user = accountRepository().latestUserInstance()
        // Prefers the last group posted to, then the first accessible group, then null.
        return if (accountActions().latestPostGroupKey != null) {
            accountActions().latestPostGroupKey
        } else if (user?.filteredAccessibleGroups != null && user.filteredAccessibleGroups.isNotEmpty()) {
            user.filteredAccessibleGroups[0].key
        } else {
            null
        }
    }

    /**
     * Public so the bandwidth test flow can let live bandwidth updates through again once its test
     * ends.
     */
    fun setUplinkTestRunning(flag: Boolean) {
        isUplinkTestRunning = flag
    }

    private fun observeStreamState() {
        // Shows each stream state's type name in the debug text. An error is only logged and ends
        // this subscription.
        liveStreamRepository().liveStreamStateSubject()
            .subscribeBy(
                onError = { CrashLogger.logException(it) },
                onNext = { pubnubState.text = it.type.name }
            )
            .addTo(disposables)

        // Observed with this activity as the lifecycle owner, so updates arrive only while it is
        // active and stop on destroy.
        bandwidthSubject.liveData().observe(this) { kbps ->
            applyBandwidthStatus(kbps, testingConnectionStatus, testingConnectionStatus2)
        }
    }

    private fun sendStreamingMessage() {
        Timber.d("ArtistBroadcast start streaming message")
        // A missing stream id is passed on as null rather than as text.
        artistStreamMessenger.sendStreamStarted(viewModel.getStreamId()?.toString())
    }

    private fun onFetchStreamError(error: BasicError) {
        CrashLogger.log("fetchStreamError")
        showError(error)
    }

    private fun startLiveStreamSession(streamId: String?, groupKey: String?) {
        Timber.d("ArtistBroadcast create livestream session(init pubnub)")
        artistStreamMessenger.createSession(streamId, groupKey)
    }

    /**
     * Shows the live button but keeps it disabled for the five-second countdown, starts the
     * elapsed-time ticker and opens the messaging session.
     */
    private fun enterStandbyUi(streamId: String?, groupKey: String?) {
        Timber.d("ArtistBroadcast in standby: $streamId $groupKey")
        waitingPeriodForStandBy.visibility = View.VISIBLE
        cameraStandbyButton.visibility = View.GONE
        cameraLiveButton.visibility = View.VISIBLE
        cameraStopButton.visibility = View.GONE
        switchCameraButton.visibility = View.VISIBLE

        startLiveStreamSession(streamId, groupKey)

        isInStandby = true
        standbyOverlay.visibility = View.VISIBLE
        standbyStartTime = System.currentTimeMillis()
        standbyOverlay.post(standbyTicker)

        cameraLiveButton.isEnabled = false

        Timber.i("enterStandby")
        Timber.d("ArtistBroadcast start standby counter")
        standbyCountDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(remaining: Long) {
                // Integer division truncates, so 4,300 ms left shows 4.
                waitingPeriodForStandBy.text = "${remaining / 1000}"
            }
            override fun onFinish() {
                waitingPeriodForStandBy.visibility = View.GONE
                cameraLiveButton.isEnabled = true
            }
        }.start()
    }
    /**
     * Saving returns RESULT_OK with the stream id and a group key, falling back to the latest post
     * group. Declining returns RESULT_CANCELED with an empty intent. Either way the activity
     * finishes.
     */
    private fun finishWithResult(savePost: Boolean) {
        val result = Intent()
        Timber.i("Saving as post $liveStreamId? => $savePost")
        if (savePost) {
            result.putExtra("livestream_id", liveStreamId)
            result.putExtra("group_key_param", groupKey ?: getLatestPostGroupKey())
            setResult(Activity.RESULT_OK, result)
        } else {
            setResult(Activity.RESULT_CANCELED, result)
        }
        finish()
    }

    private fun enterStandby() {
        Timber.d("ArtistBroadcast go to stand by pressed")
        // A null applicationId means no broadcaster has been created yet, so this is reported as
        // offline too.
        if (!ConnectivityChecker.isConnected(this) || applicationId == null) {
            showToast(R.string.standby_error_offline)
            CrashLogger.log("onCameraStandbyButton, is offline")
        } else if (isLoading) {
            Timber.d("ArtistBroadcast go to stand by press ignored, not ready")
        } else {
            // Defaults to true when the preference has never been written.
            val publishOnPush = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.prefs_pn_notification_option), true)
            val groupName = getGroupName(groupKey)

            // Picks one of four texts: with or without a group, and with or without the notify
            // option. For example, a group key with publishOnPush false gives the option text with
            // the group name in bold.
            val message: CharSequence =
                when {
                    groupKey == null && !publishOnPush -> {
                        getString(R.string.standby_description_with_option)
                    }
                    groupKey == null && publishOnPush -> {
                        getString(R.string.standby_description)
                    }
                    groupKey != null && !publishOnPush -> {
                        getString(R.string.standby_description_with_option_group, groupName)
                            .highlightGroupName(groupName)
                    }
                    groupKey != null && publishOnPush -> {
                        getString(R.string.standby_description_group, groupName)
                            .highlightGroupName(groupName)
                    }
                    else -> {
                        getString(R.string.standby_description)
                    }
                }

            Timber.d("ArtistBroadcast show you are going to standby popup -  group $groupName")
            // The dialog's callback passes on the user's notify-followers choice.
            showStandbyDialog(message, publishOnPush) { notifyFollowers ->
                notifyStandby(groupKey, notifyFollowers)
            }.show()
        }
    }

    private fun notifyStandby(groupKey: String?, notifyFollowers: Boolean) {
        // Without a stream id, fetchLiveStreamId first stores one and then calls back into this
        // method, which then takes the send branch.
        if (viewModel.getStreamId() == null) {
            Timber.d("ArtistBroadcast can't go to standby no stream Id, fetching stream Id")
            fetchLiveStreamId(groupKey, notifyFollowers)
        } else {
            Timber.d("ArtistBroadcast notify backed, artist in standby")
            setLoading(true)
            val single = liveStreamRepository()
                .sendStandBy(viewModel.getStreamId() ?: 0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // The spinner stays on until the standby call returns; success then switches to the
            // standby UI, and failure goes through showError.
            disposables.addAll(single.subscribe({
                setLoading(false)
                enterStandbyUi(viewModel.getStreamId()?.toString(), groupKey)
            }, ::handleStandbyError))
        }
    }

    /**
     * Every error goes through here: it logs, shows a toast, stops any live or standby session and
     * hides the spinner.
     */
    fun showError(error: BasicError) {
        Timber.e(error.exception, "Stream error " + error.errorMessage)
        CrashLogger.log(": Stream error " + error.errorMessage)
        error.exception?.let { CrashLogger.logException(it) }
        showErrorToast(error.errorMessage)
        stopBroadcasting()
        setLoading(false)
    }

    private fun fetchLiveStreamId(groupKey: String?, notifyFollowers: Boolean) {
        setLoading(true)
        Timber.d("ArtistBroadcast fetching livestream Id")
        val single = liveStreamRepository()
            .createLiveStream(groupKey).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On success the stream id is stored in the view model and the standby request goes ahead.
        // Failure goes to onFetchStreamError, which shows the error without retrying.
        disposables.add(single.subscribe({ response ->
            setLoading(false)
            viewModel.setStreamId(response.streamId)
            Timber.d("ArtistBroadcast fetch stream Id : ${viewModel.getStreamId()}")
            notifyStandby(groupKey, notifyFollowers)
        }, { onFetchStreamError(it.toBasicError()) }))
    }

    private fun handleGoLiveError(throwable: Throwable) {
        onNotifyGoLiveError(throwable.toBasicError())
    }

    /**
     * Go-live notification errors do not stop the broadcast. They are logged and the notification
     * is queued again after 2 s.
     */
    private fun onNotifyGoLiveError(error: BasicError) {
        Timber.e(error.exception, "OnNotifyGoLive error " + error.errorMessage)
        CrashLogger.log("onNotifyGoLiveError ")
        error.exception?.let {
            CrashLogger.logException(it)
        }

        mainHandler.postDelayed(notifyRetryCallback, 2000)
    }

    private fun handleStandbyError(throwable: Throwable) {
        onStandbyError(throwable.toBasicError())
    }

    /**
     * Unlike go-live errors, standby errors end the session through showError.
     */
    private fun onStandbyError(error: BasicError) {
        Timber.e(error.exception, "OnStandbyError: " + error.errorMessage)
        CrashLogger.log("onStandByError ")
        showError(error)
    }

    private fun askToPostStream() {
        // The group name comes from the screen's group key, or failing that the latest post group,
        // and it is bolded in the prompt.
        val groupName = getGroupName(groupKey ?: getLatestPostGroupKey())
        val message = getString(R.string.livestream_post_stream_to_groups, groupName)
            .highlightGroupName(groupName)
        Timber.i("Ask to post stream $liveStreamId to $groupName ($groupKey)")
        buildDialog("LIVE_STREAMING") {
            title = getString(R.string.livestream_live_streaming_title)
            this.message = message
            positiveButton = getString(R.string.yes_button)
            negativeButton = getString(R.string.no_button)
            positiveClickListener = { finishWithResult(true) }
            negativeClickListener = { finishWithResult(false) }
            styleWith(this@ArtistBroadcastActivity2)
        }.show()
    }

    /**
     * Bolds the first place the name occurs in the string. For "Post to Fans?" and "Fans", the
     * bold span covers indexes 8 to 12. If the name is not found, an unstyled SpannableString is
     * returned; if the name is null, the plain string is.
     */
    private fun String.highlightGroupName(groupName: String?): CharSequence =
        if (groupName != null) {
            SpannableString(this).apply {
                val start = this.toString().indexOf(groupName)
                val end = start + groupName.length
                if (start != -1) {
                    this.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            this
        }

    private fun switchCamera() {
        Timber.d("ArtistBroadcast switch camera")
        broadcaster?.switchCamera()
    }

    private fun showGoLiveDialog() {
        // Only connectivity is checked; confirming the dialog goes straight to startStreaming.
        if (!ConnectivityChecker.isConnected(this)) {
            showToast(R.string.golive_error_offline)
        } else {
            Timber.i("Go live clicked, show popup")
            buildDialog("GO_LIVE") {
                title = getString(R.string.golive_title)
                message = getString(R.string.golive_content)
                positiveButton = getString(R.string.yes_button)
                negativeButton = getString(R.string.no_button)
                positiveClickListener = { startStreaming() }
                styleWith(this@ArtistBroadcastActivity2)
            }.show()
        }
    }

    private fun showStopDialog() {
        buildDialog("CONFIRM_STOP") {
            title = getString(R.string.stop)
            message = getString(R.string.stop_broadcasting)
            positiveButton = getString(R.string.yes_button)
            negativeButton = getString(R.string.no_button)
            // Stops first so the stream id is copied into liveStreamId before the post prompt and
            // the result use it.
            positiveClickListener = {
                stopBroadcasting()
                askToPostStream()
            }
            styleWith(this@ArtistBroadcastActivity2)
        }.show()
    }

    /**
     * Safe to call more than once: each ended message is sent only while its flag is set, and the
     * flag is then cleared. Clearing the view model's stream id means the next standby fetches a
     * new id. The controls return to their pre-standby layout.
     */
    private fun stopBroadcasting() {
        viewModel.stopViewCounter()
        Timber.i("stopBroadcasting")
        if (isInStandby) {
            Timber.i("stopBroadcasting: was in standby")
            artistStreamMessenger.sendStandbyEnded()
            isInStandby = false
        }
        if (isStreaming) {
            Timber.i("stopBroadcasting: was streaming")
            artistStreamMessenger.sendStreamEnded()
            isStreaming = false
            liveStreamId = viewModel.getStreamId()?.toString()
            viewModel.setStreamId(null)
            broadcaster?.stopBroadcast()
        }
        testingOverlay.visibility = View.GONE
        connectionOverlay.visibility = View.GONE
        cameraStandbyButton.visibility = View.VISIBLE
        cameraLiveButton.visibility = View.GONE
        cameraStopButton.visibility = View.GONE
        glowingLiveIndicator.visibility = View.GONE
        glowAnimation.stop()
        switchCameraButton.visibility = View.VISIBLE
        testingConnectionStatus.visibility = View.GONE
        testingConnectionStatus2.visibility = View.GONE
    }

    private fun toggleOverlayColor(view: View) {
        overlayToggled = !overlayToggled
        view.setBackgroundColor(if (overlayToggled) Color.rgb(80, 40, 40) else Color.rgb(80, 80, 80))
    }

    private fun updateOrientationOverlay(config: Configuration) {
        // Landscape fades the overlay out, but not while loading; portrait fades it back in. Each
        // fade waits 1 s and lasts 0.5 s, and fillAfter keeps the end state. While streaming,
        // neither branch runs, so the overlay stays as it was.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !isStreaming && !isLoading) {
            val anim = AlphaAnimation(thisWayUpOverlay.alpha, 0f)
            anim.startOffset = 1000
            anim.duration = 500
            anim.fillAfter = true
            thisWayUpOverlay.clearAnimation()
            thisWayUpOverlay.startAnimation(anim)
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !isStreaming) {
            val anim = AlphaAnimation(thisWayUpOverlay.alpha, 1f)
            anim.startOffset = 1000
            anim.duration = 500
            anim.fillAfter = true
            thisWayUpOverlay.clearAnimation()
            thisWayUpOverlay.startAnimation(anim)
        }
    }

    private fun startStreaming() {
        Timber.i("Start streaming")
        // The flag is set before the UI switches to live controls and startBroadcast(true) is
        // called. If the connection has not yet tested as AVERAGE or GOOD, startBroadcaster runs
        // an uplink test instead of starting RTMP.
        isStreaming = true
        cameraStandbyButton.visibility = View.GONE
        cameraLiveButton.visibility = View.GONE
        cameraStopButton.visibility = View.VISIBLE
        glowingLiveIndicator.visibility = View.VISIBLE
        glowAnimation.start()
        standbyOverlay.removeCallbacks(standbyTicker)
        standbyOverlay.visibility = View.GONE
        startBroadcast(true)
        streamingStartTime = System.currentTimeMillis()
        testingConnectionStatus.visibility = View.VISIBLE
        testingConnectionStatus2.visibility = View.VISIBLE
    }

    fun checkPermissions() {
        requestPermissions()
    }

    /**
     * For example, 100 gives POOR, 200 gives AVERAGE and 256 gives GOOD.
     */
    private fun getConnectionStatus(bps: Long): ConnectionStatus {
        return when {
            bps < POOR_BANDWIDTH_THRESHOLD -> {
                Timber.i("setConnectionStatus(Poor) : $bps")
                ConnectionStatus.POOR
            }
            bps < 256 -> {
                Timber.i("setConnectionStatus(Average) : $bps")
                ConnectionStatus.AVERAGE
            }
            else -> {
                Timber.i("setConnectionStatus(Good) : $bps")
                ConnectionStatus.GOOD
            }
        }
    }

    private fun applyBandwidthStatus(bps: Long, statusView: TextView, statusView2: TextView) {
        // While a test is running, live readings are ignored so they do not overwrite its result.
        // Outside a test, the connection overlay is shown only for POOR.
        if (!isUplinkTestRunning) {
            val status = getConnectionStatus(bps)
            connectionOverlay.visibility = if (status == ConnectionStatus.POOR) View.VISIBLE else View.GONE
            applyConnectionStatus(false, status, statusView, statusView2)
        }
    }

    fun applyConnectionStatus(
        isTest: Boolean,
        connectionStatus: ConnectionStatus,
        testingConnectionStatus: TextView,
        testingConnectionStatus2: TextView
    ) {
        // isTest changes only the second POOR line. AVERAGE and GOOD mark the connection as
        // tested, so later broadcasts skip the uplink test. POOR leaves that flag as it is, so the
        // test runs again while no good result has been recorded.
        when (connectionStatus) {
            ConnectionStatus.POOR -> {
                testingConnectionStatus.setText(R.string.bandwidth_poor1)
                if (isTest) {
                    testingConnectionStatus2.setText(R.string.bandwidth_poor2conntest)
                } else {
                    testingConnectionStatus2.setText(R.string.bandwidth_poor2)
                }
                testingConnectionStatus.setTextColor(Color.RED)
            }
            ConnectionStatus.AVERAGE -> {
                testingConnectionStatus.setText(R.string.bandwidth_average1)
                testingConnectionStatus2.setText(R.string.bandwidth_average2)
                testingConnectionStatus.setTextColor(Color.YELLOW)
                connectionTested = true
            }
            ConnectionStatus.GOOD -> {
                testingConnectionStatus.setText(R.string.bandwidth_good1)
                testingConnectionStatus2.setText(R.string.bandwidth_good2)
                testingConnectionStatus.setTextColor(Color.GREEN)
                connectionTested = true
            }
        }
    }

    private fun requestPermissions() {
        // A grant starts the id fetch. A denial shows a dialog whose OK button closes the screen.
        permissionRequest.requestPermissions {
            when (it) {
                is PermissionRequest.PermissionResult.Granted -> {
                    permissionGranted = true
                    startBroadcast(false)
                }
                PermissionRequest.PermissionResult.DeniedResult -> {
                    showPermissionRejected()
                }
            }
        }
    }

    /**
     * Keeps the flag and the spinner in step; enterStandby and the orientation overlay both read
     * the flag.
     */
    private fun setLoading(flag: Boolean) {
        isLoading = flag
        if (isLoading) {
            requireViewById<View>(R.id.loading).visibility = View.VISIBLE

        } else {
            requireViewById<View>(R.id.loading).visibility = View.GONE
        }
    }

    private fun showPermissionRejected() {
        buildDialog("GO_LIVE_FAILED") {
            title = getString(R.string.golive_title)
            message = getString(R.string.golive_permission_rejected)
            positiveButton = getString(R.string.ok_button)
            positiveClickListener = { finish() }
            styleWith(this@ArtistBroadcastActivity2)
        }.show()
    }

    private fun startUplinkTest() {
        // Any earlier dialog is dismissed so tests do not stack. The new one cannot be cancelled,
        // and the running flag is set before the SDK test starts so bandwidth updates are ignored
        // during it.
        bandwidthDialog?.dismissAllowingStateLoss()
        bandwidthDialog = BandwidthTestDialog().also { it.isCancelable = false }
        bandwidthDialog?.show(supportFragmentManager, "bandwidth")
        setUplinkTestRunning(true)
        broadcaster?.startUplinkTest()
    }

    /**
     * Does nothing without permission. With a broadcaster it reuses it. Otherwise, unless a fetch
     * is already running, it requests a stream and application id, then builds the broadcaster.
     */
    private fun startBroadcast(setupRtmp: Boolean) {
        if (!permissionGranted) {
            Timber.i("Go live fail, no permission to stream")
            return
        }
        if (broadcaster != null) {
            Timber.i("have broadcaster, use it")
            startBroadcaster(null, setupRtmp)
        } else if (!broadcasterStarting) {
            Timber.i("Does not have broadcaster, fetch application Id")
            broadcasterStarting = true
            setLoading(true)

            val single = liveStreamRepository()
                .createLiveStream(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            disposables.add(single.subscribe({ response ->
                mainHandler.removeCallbacks(startRetryCallback)
                setLoading(false)
                viewModel.setStreamId(response.streamId)
                Timber.i("Broadcaster application Id fetched ${viewModel.getStreamId()} $groupKey ${response.applicationId}, start broadcast")
                startBroadcaster(response.applicationId, setupRtmp)
            }, { initStreamError(it.toBasicError()) }))
        }
    }

    /**
     * Shows the error, allows a new fetch and queues startBroadcast(false) again after 10 s. The
     * retries repeat until one succeeds or the handler is cleared.
     */
    private fun initStreamError(error: BasicError) {
        CrashLogger.log("initStreamError")
        showError(error)
        broadcasterStarting = false
        mainHandler.postDelayed(startRetryCallback, 10000)
    }

    private fun startBroadcaster(broadcastApplicationId: String?, setupRtmp: Boolean) {
        // The Broadcaster is built only once, from the first non-null application id; later calls
        // with null reuse it. After it is created, the surface is attached, the SDK is resumed and
        // viewer counts are observed.
        if (broadcaster == null && broadcastApplicationId != null) {
            this.applicationId = broadcastApplicationId
            broadcaster = Broadcaster(this, broadcastApplicationId, broadcasterListener)
            setupBroadcastSurface()
            broadcaster?.onActivityResume()
            broadcaster?.setViewerCountObserver(viewerCountListener)
        }
        // Until a usable bandwidth result is recorded, every call runs the uplink test. After
        // that, only a call with setupRtmp true starts the broadcast.
        if (!connectionTested) {
            startUplinkTest()
        } else if (setupRtmp) {
            broadcaster?.startBroadcast()
        }
    }

    override fun handleDeepLink(arguments: DeepLinkArguments?) {
    }

    override fun onLiveStreamChanged(isPremium: Boolean, streamId: String, groupKey: String?) {
    }
}
