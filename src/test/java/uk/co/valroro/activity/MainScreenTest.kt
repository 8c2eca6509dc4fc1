/*
 * Checks the main screen's routing, tabs, walls, badges and more-menu sections under Robolectric,
 * against the shared StandInBackend server. Each test seeds the server and signs in through the
 * generated Dagger component before launching. openMainScreen asserts that the launcher's startup
 * activity routes to MainActivity and then builds that screen. The paywall test needs different
 * preconditions and builds MainActivity directly instead. Waiting polls the main looper every 20
 * ms for up to ten seconds, and views are found by exact text through a depth-first search.
 */
package uk.co.valroro.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.paywall.ui.PaywallActivity

/** The main screen, reached from the launcher by a signed-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * One server for the whole class, exposed as the static ClassRule JUnit requires.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    /**
     * Clears every seed and record the previous test left on the shared server.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /**
     * Returns the next recorded activity start, idling between polls, or null after ten seconds.
     * Each start is taken only once.
     */
    private fun nextScreen(): Intent? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until [condition] holds, running the main looper meanwhile. */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Signs in, opens the launcher and then the screen it routes to, which must be the main screen. */
    private fun openMainScreen(email: String = "fan@example.org", prepare: () -> Unit = {}): MainActivity {
        // Seeds the account before prepare, so prepare can add content or relations for it.
        backend.server.seedAccount(email, "secret1")
        prepare()
        component.accountRepository.login(email, "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        val main = nextScreen()!!
        // Asserting the routed class makes a wrong route fail here, rather than with an obscure
        // error while building the activity.
        assertEquals(MainActivity.EntryPoint::class.java.name, main.component?.className)
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, main).setup().get().also { idle() }
    }

    private fun MainActivity.bottomNavigation() = findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!

    /** The fragment the shown tab displays now. */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    @Test
    fun aSignedInUserSeesTheMainScreenWithItsTabsAndTheHomeWall() {
        val main = openMainScreen()

        // Only visible items are compared, so hidden items are ignored. The visible ones must
        // appear in exactly this order.
        val menu = main.bottomNavigation().menu
        assertEquals(listOf(R.id.home, R.id.profile, R.id.notifications, R.id.menu),
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId })
        assertEquals(R.id.home, main.bottomNavigation().selectedItemId)
        assertEquals("uk.co.valroro.domain.wall.WallFragmentV2\$EntryPoint", main.shownScreen()?.javaClass?.name)
    }

    @Test
    fun theHomeWallListsThePostsThoughTheProfileWallLoadsItsOwnBesideIt() {
        // The post goes to the news wall, which the home tab's wall is expected to list.
        val main = openMainScreen {
            backend.server.seedAccount("artist@example.org", "secret1")
            backend.server.addPost("artist@example.org", "news", "New single out on Friday!")
        }

        val wall = main.findViewById<RecyclerView>(R.id.wall_recycler_view)!!
        await { (0 until wall.childCount).any { wall.getChildAt(it).findTextView("New single out on Friday!") != null } }
    }

    @Test
    fun theOneFeedAsksForEmailUpdatesAndTheAnswerReachesTheBackend() {
        val main = openMainScreen {
            // The onefeed entry, email notifications enabled and a can-ask preference together
            // make the feed show the digest prompt.
            backend.server.addConfiguration("""{"email_notifications_enabled": true, "navigation": [{"type": "onefeed", "title": "Feed"}]}""")
            backend.server.setMarketingPreferences("fan@example.org", """{"global_opt_in_can_ask": true}""")
            backend.server.seedAccount("artist@example.org", "secret1")
            backend.server.addPost("artist@example.org", "news", "New single out on Friday!")
        }

        val wall = main.findViewById<RecyclerView>(R.id.wall_recycler_view)!!
        await { wall.findTextView("Send me the digest")?.isShown == true }
        wall.findTextView("Send me the digest")!!.performClick()
        // Accepting the prompt sets both opt-ins and clears both can-ask flags, so the app is not
        // allowed to ask again.
        await { backend.server.marketingPreferences("fan@example.org") == mapOf("global_opt_in" to true, "digest_email" to true,
            "global_opt_in_can_ask" to false, "global_opt_in_can_ask_modal" to false) }
        // The prompt then leaves the wall.
        await { wall.findTextView("Send me the digest")?.isShown != true }
    }

    @Test
    fun tappingATabShowsItsScreenAndItsToolbar() {
        val main = openMainScreen()

        // Setting selectedItemId fires the navigation listener as a tap would.
        main.bottomNavigation().selectedItemId = R.id.notifications
        idle()

        assertEquals(R.id.notifications, main.bottomNavigation().selectedItemId)
        assertEquals("uk.co.valroro.domain.notificationcentre.NotificationCentreFragment", main.shownScreen()?.javaClass?.name)
        assertEquals("Notifications", main.findViewById<TextView>(R.id.toolbar_text)!!.text.toString())

        main.bottomNavigation().selectedItemId = R.id.home
        idle()
        // the home wall shows the logo, not the title of the tab shown before
        assertTrue(main.findViewById<View>(R.id.toolbar_image)!!.isShown)
        assertFalse(main.findViewById<View>(R.id.toolbar_text)!!.isShown)
    }

    @Test
    fun theMessagesBadgeCountsFriendRequestsAndUnreadMessages() {
        // Enables friends messaging before sign-in, so the messages badge is counted.
        backend.server.setConfiguration("""{"friends_messaging_enabled":true}""")
        val main = openMainScreen("busy@example.org") {
            backend.server.seedAccount("friend@example.org", "secret1")
            backend.server.seedAccount("stranger@example.org", "secret1")
            backend.server.sendFriendRequest("stranger@example.org", "busy@example.org")
            val chat = backend.server.startConversation("friend@example.org", "busy@example.org")
            backend.server.postMessage(chat, "friend@example.org", "Hi")
            backend.server.postMessage(chat, "friend@example.org", "Are you coming?")
        }

        // One friend request plus two unread messages in a single conversation: 1 + 2 = 3.
        await { main.bottomNavigation().getBadge(R.id.messages)?.number == 3 }
        assertTrue(main.bottomNavigation().getBadge(R.id.messages)!!.isVisible)
    }

    @Test
    fun theMoreMenuOpensAGroupWallSection() {
        backend.server.setConfiguration("""{"navigation":[{"type":"onefeed","title":"Feed"},{"type":"wall","title":"Our news","wall_id":"news"}]}""")
        val main = openMainScreen()
        main.openMenuSection("Our news")

        val wall = main.shownScreen()!!
        assertEquals("uk.co.valroro.domain.wall.WallFragmentV2\$EntryPoint", wall.javaClass.name)
        // WallFragmentV2 serves both the home wall and group walls, so the nav controller's
        // destination shows this one was reached as the group wall.
        assertEquals(R.id.groupWallFragment, androidx.navigation.fragment.NavHostFragment.findNavController(wall).currentDestination?.id)
    }

    /** Opens the more menu's section with that title. */
    private fun MainActivity.openMenuSection(title: String) {
        bottomNavigation().selectedItemId = R.id.menu
        idle()
        findViewById<RecyclerView>(R.id.nav_listview)!!.clickRow(title)
    }

    /** Clicks the list row that shows [text], once the list shows it. */
    private fun RecyclerView.clickRow(text: String) {
        // A lambda, so each call finds the row afresh after the list has changed.
        val row = { (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findTextView(text) != null } }
        await { row() != null }
        row()!!.performClick()
        idle()
    }

    @Test
    fun theEventsSectionListsUpcomingEventsAndAnEventTakesAnRsvp() {
        backend.server.setConfiguration("""{"navigation":[{"type":"events","title":"Events"}]}""")
        // Added before sign-in. The event's id is kept so its RSVP can be read back from the
        // server.
        val gig = backend.server.addEvent("""{"title":"Summer Gig","venue":"The Arena","at":"2030-07-01T19:30:00Z","has_time":true,"rsvpable":true}""")
        val main = openMainScreen()
        main.openMenuSection("Events")
        assertEquals("uk.co.valroro.domain.events.EventListFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)

        main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.clickRow("Summer Gig")
        assertEquals("uk.co.valroro.domain.events.EventViewFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)
        await { main.findViewById<View>(R.id.response_button)?.isShown == true }
        main.findViewById<View>(R.id.response_button)!!.performClick()
        // The RSVP choices appear only after the response button is clicked. Choosing going should
        // be recorded on the server for the viewer.
        main.findViewById<View>(R.id.rsvp_going_button)!!.performClick()

        await { backend.server.eventRsvp(gig, "fan@example.org") == "going" }
    }

    @Test
    fun theMusicSectionListsAlbumsAndAnAlbumItsTracks() {
        backend.server.setConfiguration("""{"navigation":[{"type":"music","title":"Music"}]}""")
        // The album's id links the track added next to it.
        val album = backend.server.addAlbum("exclusive", """{"name":"Live at the Roundhouse","meta":{"title":"Live at the Roundhouse","release_date":"2023-11-17"}}""")
        backend.server.addTrack(album, """{"name":"Opening Night","file_type":"Audio","meta":{"title":"Opening Night","duration":215000}}""")
        val main = openMainScreen()
        main.openMenuSection("Music")
        assertEquals("uk.co.valroro.domain.music.MusicPagerFragment", main.shownScreen()?.javaClass?.name)

        main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.clickRow("Live at the Roundhouse")

        // Clicking an album replaces the pager with that album's track list.
        assertEquals("uk.co.valroro.domain.music.trackview.MusicTrackFragment", main.shownScreen()?.javaClass?.name)
        main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.let { tracks ->
            await { (0 until tracks.childCount).any { tracks.getChildAt(it).findTextView("Opening Night") != null } }
        }
    }

    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    @Test
    fun anUnpaidUserOfAPremiumAppIsSentFromTheMainScreenToThePaywall() {
        backend.server.setConfiguration("""{"forced_trial_enabled":true,"subscriptions_enabled":true}""")
        backend.server.seedAccount("unpaid@example.org", "secret1")
        component.accountRepository.login("unpaid@example.org", "secret1").blockingGet()
        // Loads the configuration before building the activity, since this test skips the startup
        // route that would normally load it.
        component.appRepository.loadConfiguration().blockingGet()

        // Built with no intent. The paywall start must come from the main screen's own creation.
        Robolectric.buildActivity(MainActivity.EntryPoint::class.java).setup()

        assertEquals(PaywallActivity.EntryPoint::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun aPlanPeriodOfDaysThatAreNotWholeWeeksShowsAllItsDays() {
        // Ten days is not a whole number of weeks, so both the short and the long format must
        // state the days rather than a week count.
        val formatter = paywall.PeriodFormatter(RuntimeEnvironment.getApplication())
        assertEquals("10 days", formatter.formatPeriodShort(java.time.Period.ofDays(10)).toString())
        assertEquals("10 days", formatter.formatPeriodLong(java.time.Period.ofDays(10)).toString())
    }
}
