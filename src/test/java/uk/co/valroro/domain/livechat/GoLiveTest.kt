package uk.co.valroro.domain.livechat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.Broadcaster
import com.bambuser.broadcaster.PlayerState
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.pubnub.PubNubServer
import uk.co.valroro.StandInBackend
import uk.co.valroro.StandInPubNub
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R

/** An artist going live: from the post composer through the broadcast screen, against the backend, PubNub and Bambuser stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GoLiveTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withS3 = true)

        const val ARTIST = "artist@example.org"
        /**
         * The configured pubnub prefix "cvg." joined to the channel_livestream name "livestream",
         * so it has to change along with the configuration set in seedAnArtistAndTheirGroup.
         */
        const val LIVESTREAM_CHANNEL = "cvg.livestream"
    }

    @get:Rule
    val pubNub = StandInPubNub(backend)

    private val application get() = RuntimeEnvironment.getApplication()
    /**
     * Reaches the app's own Dagger graph, so the tests sign in and query repositories through the
     * same instances the screens use.
     */
    private val component get() = (application as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    @Before
    fun seedAnArtistAndTheirGroup() {
        // The server is shared by the whole class, so whatever earlier tests left on it is cleared
        // first.
        backend.server.reset()
        backend.server.setConfiguration("""{"navigation":[{"type":"wall","title":"News","wall_id":"news"}],"pubnub":{"subscribe_key":
            "${PubNubServer.DEFAULT_SUBSCRIBE_KEY}","prefix":"cvg.","channel_control_v2":"control","channel_presence":"presence","channel_livestream":"livestream"}}""")
        // Only the artist account carries the artist role; the fan is added to the group too, so
        // News has two members.
        val artist = backend.server.seedAccount(ARTIST, "secret1", "The Artist", fields = mapOf("role" to "artist"))
        val fan = backend.server.seedAccount("fan@example.org", "secret1", "Fan")
        backend.server.addGroup("""{"key":"news","name":"News","layout":"default","membership_type":"open","membership_status":"member",
            "posting_permission":"everyone","user_role":"member"}""", artist, fan)
        // Granting camera and microphone up front keeps the broadcast screen from stopping at a
        // permission request.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * The uplink result is set on Broadcaster itself and outlives a test, so the good result is
     * restored after every test, including the one that sets a poor result.
     */
    @After
    fun goodUplinkAgain() = Broadcaster.setUplinkTestResult(2000, true)

    @Test
    fun goLiveIsRefusedWhileSomeoneIsStreamingAndOpensTheBroadcastScreenOnceTheyHaveLeft() {
        val main = openComposer()
        // Another artist is present on the livestream channel, and that presence is what makes
        // going live be refused.
        pubNub.server.present(LIVESTREAM_CHANNEL, "another-artist", 3)

        main.view<View>(R.id.post_on_wall_go_live).performClick()
        await { main.dialogText(application.getString(R.string.other_user_streams)) != null }
        // No screen was started, so the refusal left the artist on the composer.
        assertNull(shadowOf(application).nextStartedActivity)

        // Thread.sleep lets real time pass rather than the looper's clock, so the wait runs on the
        // wall clock.
        Thread.sleep(3000) // the other artist's presence runs out
        // Retry asks again, and with the channel now empty the broadcast screen's intent is
        // started.
        main.dialogText(application.getString(R.string.retry))!!.performClick()
        val broadcast = nextScreen()!!
        assertEquals(ArtistBroadcastActivity2::class.java.name, broadcast.component?.className)
        // The wall's key reaches the broadcast screen in the intent's extras.
        assertEquals("news", broadcast.getStringExtra("group_key_param"))
    }

    @Test
    fun theBroadcastScreenGoesToStandbyThenLiveAndHandsTheStreamToThePost() {
        val main = openComposer()
        val broadcast = openBroadcastScreen(main)
        // The stream the broadcast screen created when it opened; the map's values are that
        // stream's states on the backend.
        val stream = backend.server.liveStreams(ARTIST).keys.single()

        goToStandby(broadcast)
        await { backend.server.liveStreams(ARTIST)[stream] == "standby" }
        goLive(broadcast)
        await { backend.server.liveStreams(ARTIST)[stream] == "live" }
        assertTrue(broadcast.view<View>(R.id.glowing_live_indicator).isShown)
        assertEquals("0", broadcast.view<TextView>(R.id.viewers_count).text.toString())

        // Stopping asks twice: first to confirm ending the stream, then whether to post it to the
        // group, which the question names as "News".
        broadcast.view<View>(R.id.camera_stop_button).performClick()
        idle()
        broadcast.dialogText(application.getString(R.string.yes_button))!!.performClick()
        await { broadcast.dialogText(application.getString(R.string.livestream_post_stream_to_groups, "News")) != null }
        broadcast.dialogText(application.getString(R.string.yes_button))!!.performClick()
        idle()
        assertTrue(broadcast.isFinishing)
        val result = shadowOf(broadcast)
        // The screen finishes with RESULT_OK, and its result intent is what the composer needs to
        // attach the stream.
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // The broadcast screen's result is delivered to the composer by hand, as if the composer
        // had started it for a result.
        shadowOf(main).receiveResult(broadcast.intent, result.resultCode, result.resultIntent)
        idle()
        main.view<EditText>(R.id.post_on_wall_text).setText("Catch the replay")
        main.view<View>(R.id.post_on_wall_send).performClick()
        // liveStreamPosts maps each post's text to its stream id as a string, so a match shows
        // that the post was sent with the stream attached.
        await { backend.server.liveStreamPosts()["Catch the replay"] == stream.toString() }
    }

    @Test
    fun aPlayerInErrorFinishesWhenTheServerTurnsTheStreamOff() {
        // No UI here: a player in the error state moves straight to Finished when the stream's
        // state turns OFF.
        assertEquals(app.chat.LiveStreamState2.Finished,
            app.chat.LiveStreamState2.Error(app.chat.PlayerError.StreamError).transitionTo(uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto.OFF))
    }

    @Test
    fun theArtistsChatPanelShowsTheStreamsChat() {
        val broadcast = openBroadcastScreen(openComposer())
        val stream = backend.server.liveStreams(ARTIST).keys.single()
        // Posted before standby, so the panel must load messages that are already there; the
        // second message below checks that new ones arrive while the panel is open.
        backend.server.postChatMessage(stream, "fan@example.org", "Front row here!")

        goToStandby(broadcast)
        val chat = broadcast.view<RecyclerView>(R.id.live_chat_view)
        await { chat.findText("Fan Front row here!") != null } // the author's name, then the message
        backend.server.postChatMessage(stream, "fan@example.org", "Play the new single")
        await { chat.findText("Fan Play the new single") != null }
    }

    @Test
    fun aViewersPlayerCountsOnTheArtistsScreenAndTheCountReachesTheBackend() {
        val broadcast = openBroadcastScreen(openComposer())
        val stream = backend.server.liveStreams(ARTIST).keys.single()
        goToStandby(broadcast)
        goLive(broadcast)
        await { backend.server.liveStreams(ARTIST)[stream] == "live" }

        // The app's repository resolves the stream's playback URL and application id, and a
        // BroadcastPlayer built on them stands in for a fan watching.
        val source = component.liveStreamRepository.fetchLiveStreamSourceUrl(stream.toString()).blockingGet()
        val states = ArrayList<PlayerState>()
        BroadcastPlayer(application, source.streamUrl, source.applicationId, object : BroadcastPlayer.Observer {
            override fun onStateChange(state: PlayerState) { states += state }
            override fun onBroadcastLoaded(live: Boolean, width: Int, height: Int) {}
        }).load()
        // The player counts as one viewer, so the artist's counter moves from "0" to "1".
        await { broadcast.view<TextView>(R.id.viewers_count).text.toString() == "1" }
        assertEquals(PlayerState.PLAYING, states.last())
        // the counter sends the count once it has stood for 5 s
        await(Duration.ofSeconds(15)) { 1L in backend.server.viewerCounts(stream) }
    }

    @Test
    fun theBandwidthTestOffersARetestAfterAPoorResultAndStandbyAsksFirst() {
        // Makes the first uplink test fail, so the bandwidth dialog shows its poor result and a
        // retest button.
        Broadcaster.setUplinkTestResult(50, false)
        val main = openComposer()
        main.view<View>(R.id.post_on_wall_go_live).performClick()
        val broadcast = Robolectric.buildActivity(ArtistBroadcastActivity2::class.java, nextScreen()).setup().get()
        // The stream is made on the backend before its answer reaches the screen, which then hides its spinner.
        await { backend.server.liveStreams(ARTIST).isNotEmpty() && !broadcast.view<View>(R.id.loading).isShown }
        // Advances the looper clock by the uplink test's length, so the test's result reaches the
        // dialog.
        idle(Broadcaster.UPLINK_TEST_MILLIS)
        val test = broadcast.supportFragmentManager.findFragmentByTag("bandwidth") as DialogFragment
        val dialog = test.requireDialog().window!!.decorView
        assertEquals(application.getString(R.string.bandwidth_poor1), dialog.requireViewById<TextView>(R.id.testing_connection_status).text.toString())
        assertTrue(dialog.requireViewById<View>(R.id.retest_button).isShown)

        Broadcaster.setUplinkTestResult(2000, true)
        // The retest now gets the good result and the dialog removes itself, so its fragment is no
        // longer added.
        dialog.requireViewById<View>(R.id.retest_button).performClick()
        idle(Broadcaster.UPLINK_TEST_MILLIS)
        assertTrue(!test.isAdded)

        broadcast.view<View>(R.id.camera_standby_button).performClick()
        idle()
        assertTrue(broadcast.dialogText(application.getString(R.string.standby_description_group, "News")) != null)
        // The standby dialog's checkbox is hidden when the stream goes to a group.
        assertTrue(!broadcast.dialogView<View>(R.id.checkbox)!!.isShown)
        broadcast.dialogText(application.getString(R.string.cancel_button))!!.performClick()
        idle()
        // Cancelling standby leaves the stream on the backend in the state it was created in.
        assertEquals("created", backend.server.liveStreams(ARTIST).values.single())
    }

    /** Signs the artist in, opens the main screen and the News wall's post composer. */
    private fun openComposer(): MainActivity {
        // Signs in through the repository before any screen opens; the launcher's next started
        // intent is then built as MainActivity.
        component.accountRepository.login(ARTIST, "secret1").blockingGet()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get() as MainActivity
        // The menu tab lists the navigation entries from the configuration, among them News.
        main.view<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.menu
        idle()
        val menu = main.view<RecyclerView>(R.id.nav_listview)
        await { menu.findText("News") != null }
        // The click goes to the nearest ancestor of the "News" text that has a click listener.
        menu.findText("News")!!.clickableParent().performClick()
        // The shown screen is the primary navigation fragment inside the main screen's own primary
        // navigation fragment, that is, the current destination within the tab's host.
        val shown = { main.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment }
        // Waits for the wall and for its floating button, which opens the composer.
        await { shown() is uk.co.valroro.domain.wall.WallFragmentV2 && main.findViewById<View>(R.id.floating_button)?.isShown == true }
        main.view<View>(R.id.floating_button).performClick()
        await { main.findViewById<View>(R.id.post_on_wall_go_live)?.isShown == true }
        return main
    }

    /** Goes live from the composer and waits until the broadcast screen has created the stream and passed its uplink test. */
    private fun openBroadcastScreen(main: MainActivity): ArtistBroadcastActivity2 {
        main.view<View>(R.id.post_on_wall_go_live).performClick()
        // Builds the started intent as a real activity, since Robolectric only records started
        // intents.
        val broadcast = Robolectric.buildActivity(ArtistBroadcastActivity2::class.java, nextScreen()).setup().get()
        // The stream is made on the backend before its answer reaches the screen, which then hides its spinner.
        await { backend.server.liveStreams(ARTIST).isNotEmpty() && !broadcast.view<View>(R.id.loading).isShown }
        // Runs past the uplink test, which must have passed: the bandwidth fragment is either
        // absent or no longer added.
        idle(Broadcaster.UPLINK_TEST_MILLIS)
        assertNull(broadcast.supportFragmentManager.findFragmentByTag("bandwidth")?.takeIf { it.isAdded })
        return broadcast
    }

    private fun goToStandby(broadcast: ArtistBroadcastActivity2) {
        broadcast.view<View>(R.id.camera_standby_button).performClick()
        idle()
        broadcast.dialogText(application.getString(R.string.standby))!!.performClick()
        // The live button shows once standby has been reached.
        await { broadcast.view<View>(R.id.camera_live_button).isShown }
    }

    /** Waits out standby's 5 s, then goes live and confirms. */
    private fun goLive(broadcast: ArtistBroadcastActivity2) {
        idle(5000)
        broadcast.view<View>(R.id.camera_live_button).performClick()
        idle()
        broadcast.dialogText(application.getString(R.string.yes_button))!!.performClick()
        idle()
    }

    private fun nextScreen(): Intent? {
        var started: Intent? = null
        // nextStartedActivity hands out each intent only once, and await calls the condition again
        // after its loop, so the first intent found is kept instead of being asked for again.
        await { started = started ?: shadowOf(application).nextStartedActivity; started != null }
        return started
    }

    /**
     * idleFor advances the looper's clock by millis and runs whatever falls due; with 0 it runs
     * only what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits until [condition] holds, running the main looper meanwhile. */
    private fun await(timeout: Duration = Duration.ofSeconds(10), condition: () -> Boolean) {
        // The deadline is on the real clock: 10 s by default, 15 s for the viewer count.
        val deadline = System.currentTimeMillis() + timeout.toMillis()
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle(20)
            Thread.sleep(20)
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(condition())
    }

    /**
     * Fails at once with a NullPointerException when the id isn't in the layout.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /** The text view showing [text] in a dialog the screen shows. */
    private fun FragmentActivity.dialogText(text: String): View? = dialogs().firstNotNullOfOrNull { it.findText(text) }?.clickableParent()

    /**
     * Like dialogText, but it looks up a view id and returns the view itself rather than its
     * clickable ancestor.
     */
    private fun <T : View> FragmentActivity.dialogView(id: Int): T? = dialogs().firstNotNullOfOrNull { it.findViewById<T>(id) }

    /**
     * Keeps only dialogs that are showing, so dismissed dialog fragments the manager still holds
     * are skipped.
     */
    private fun FragmentActivity.dialogs(): List<View> = supportFragmentManager.allFragments()
        .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }

    /**
     * Depth-first, each fragment before its children, so dialogs shown from nested fragments are
     * found too.
     */
    private fun androidx.fragment.app.FragmentManager.allFragments(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.allFragments() }

    /**
     * Matches the whole text exactly, depth-first, and never checks visibility, so a hidden view
     * with the text also counts.
     */
    private fun View.findText(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }

    /**
     * Walks up from this view to the first one with a click listener, and returns this view when
     * none has one.
     */
    private fun View.clickableParent(): View = generateSequence(this) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: this
}
