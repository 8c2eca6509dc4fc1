package uk.co.valroro.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.nav.AppNavigator
import uk.co.valroro.DeviceHost
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.image.ImageViewActivity
import uk.co.valroro.domain.music.player.MusicPlayerActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivity

/** The immersive wall, the post video player, the image gallery, the article reader and the music player, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MediaScreensTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    /**
     * Runs before each test, so the seed that openMainScreen loads lands on an emptied server and
     * no likes or posts from an earlier test remain.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val application get() = RuntimeEnvironment.getApplication()
    private val component get() = (application as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The condition is evaluated on every round and once more in the assertion, so a condition
     * with side effects, such as a tap, repeats them.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // Re-checks after the loop, so a condition that never holds fails the test after about ten
        // seconds rather than returning quietly.
        assertTrue(condition())
    }

    private fun nextScreen(): Intent? {
        var started: Intent? = null
        // nextStartedActivity removes the intent from the queue, so it is kept in started; the
        // short-circuit stops the final re-check in await from taking a second intent, which would
        // be null.
        await { started != null || shadowOf(application).nextStartedActivity.also { started = it } != null }
        return started
    }

    /** Signs the fan in (the given seed loaded first) and opens the main screen from the launcher. */
    private fun openMainScreen(seed: String): MainActivity {
        // The seed goes in before login, since the fan's account and groups come from it.
        backend.server.loadSeed(seed)
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        DeviceHost.install(application)
        // The startup activity is built only so it starts the next screen; its controller is not
        // kept.
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        // The intent the startup screen started is expected to open the main screen; the trailing
        // idle runs what setup posted.
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get().also { idle() }
    }

    /**
     * The activity's primary navigation fragment is the nav host, and its child manager's primary
     * fragment is the current destination; either may be null.
     */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /**
     * Selecting the menu tab shows the section list, whose rows are bound later, so the row is
     * looked up again after await instead of being held.
     */
    private fun MainActivity.openMenuSection(title: String) {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        val list = findViewById<RecyclerView>(R.id.nav_listview)!!
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findTextView(title) != null } }
        await { row() != null }
        // The whole row is clicked, not its title text view.
        row()!!.performClick()
        idle()
    }

    /**
     * Depth-first search in child order for a text view whose whole text equals the given text;
     * partial matches don't count.
     */
    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    /**
     * A group laid out as immersive, which the fan belongs to as a member; both seeded accounts
     * are its members.
     */
    private val stage = """{"key":"stage","name":"Stage","layout":"immersive","membership_type":"open","membership_status":"member","posting_permission":"admin","user_role":"member"}"""

    /**
     * The section JSON goes into the configuration's navigation array; the second post is
     * restricted to the premium plan, so the fan sees it locked.
     */
    private fun immersiveSeed(section: String) = """{
        "configuration": {"navigation": [$section]},
        "accounts": [{"email": "fan@example.org"}, {"email": "artist@example.org"}],
        "groups": [{"group": $stage, "members": ["fan@example.org", "artist@example.org"]}],
        "posts": [
          {"author": "artist@example.org", "wall": "stage", "content": "Welcome to the stage"},
          {"author": "artist@example.org", "wall": "stage", "content": "For subscribers", "subscription_plan_restrictions": [{"subscription": {"name": "premium"}}]}
        ]}"""

    /** The text each page of the immersive pager shows in its header. */
    private fun ViewPager2.pageTexts(): List<String> = (getChildAt(0) as RecyclerView).let { pages ->
        (0 until pages.childCount).mapNotNull { pages.getChildAt(it).findViewById<TextView>(R.id.textCenter)?.text?.toString() }
    }

    @Test
    fun theImmersiveWallPagesThroughItsPostsAndALockedPostOpensThePaywall() {
        // The section points at the stage wall by its key.
        val main = openMainScreen(immersiveSeed("""{"type": "immersive_wall", "title": "Stage", "wall_id": "stage"}"""))
        main.openMenuSection("Stage")
        assertEquals("uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)

        val pager = main.findViewById<ViewPager2>(R.id.viewPager)!!
        // The post seeded last is expected as the first page and the one seeded first as the
        // second.
        await { pager.pageTexts() == listOf("For subscribers", "Welcome to the stage") }
        // The first page shows the arrow to the next page.
        assertEquals(View.VISIBLE, (pager.getChildAt(0) as RecyclerView).getChildAt(0).findViewById<View>(R.id.bottom_arrow_icon)!!.visibility)

        ((pager.getChildAt(0) as RecyclerView).getChildAt(0).findViewById<View>(R.id.textCenter)!!.parent as View).performClick()
        // Only the started intent is checked; the paywall activity is never built.
        assertEquals(PaywallActivity.EntryPoint::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun anImmersiveDeepLinkOpensTheGroupsImmersiveWall() {
        // A deep link section whose path names the group key reaches the same immersive fragment
        // as the immersive_wall section.
        val main = openMainScreen(immersiveSeed("""{"type": "deeplink", "title": "Stage link", "link": "/immersive/stage"}"""))
        main.openMenuSection("Stage link")

        assertEquals("uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)
        await { main.findViewById<ViewPager2>(R.id.viewPager)!!.pageTexts().contains("Welcome to the stage") }
    }

    /**
     * A seed with no configuration key; tests that need a navigation section splice one in before
     * "accounts".
     */
    private val newsSeed = """{
        "accounts": [{"email": "fan@example.org"}, {"email": "artist@example.org"}],
        "groups": [{"group": {"key":"news","name":"News","membership_status":"member"}, "members": ["fan@example.org", "artist@example.org"]}],
        "albums": [{"type": "exclusive", "album": {"name": "First Light", "meta": {"title": "First Light"}},
          "tracks": [{"name": "Dawn", "file_type": "Audio", "meta": {"title": "Dawn"}}, {"name": "Dusk", "file_type": "Audio", "meta": {"title": "Dusk"}}]}],
        "archive_folders": [{"folder": {"name": "Reading"}, "tag": "reading", "files": [{"name": "Tour diary", "file_type": "Article", "page": "<h1>Tour diary</h1>"}]}]
        }"""

    @Test
    fun aPostsVideoPlaysFromItsRedirectAndIsLikedFromThePlayer() {
        val main = openMainScreen(newsSeed)
        // The video id 9001 ties this post to the video registered next and to the id passed to
        // openVideoPlayer.
        val post = backend.server.addPost("artist@example.org", "news", "Rehearsal clip", JsonParser.parseString(
            """{"media_type": "video", "videos": [{"id": 9001, "versions": {"low_quality": {"base_url": "clip", "width": 640, "height": 360}}}]}""").asJsonObject)
        backend.server.addVideo(9001)
        AppNavigator.create(main).openVideoPlayer("9001", post.toString(), false)
        idle()
        assertEquals("uk.co.valroro.domain.video.PostVideoPlayerFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)

        val player = main.findViewById<PlayerView>(R.id.playerView)!!
        await { player.player?.currentMediaItem != null }
        // The player's item is the backend's media address for video 9001, not the post's base_url
        // "clip".
        assertEquals("${backend.server.baseUrl}media/video-9001.wav", player.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        // Liking waits for the post's state; the button is tapped until the like reaches the backend.
        await { backend.server.postLiked(post, "fan@example.org") || main.findViewById<View>(R.id.corner_like_button)!!.performClick() && false }
    }

    @Test
    fun theImageGalleryPagesThroughAPostsImages() {
        val main = openMainScreen(newsSeed)
        // Three images, the gallery opening on index 0.
        AppNavigator.create(main).openImageGallery(arrayListOf("data:image/png;base64,AA==", "data:image/png;base64,AB==", "data:image/png;base64,AC=="), 0)
        val gallery = Robolectric.buildActivity(ImageViewActivity::class.java, nextScreen()).setup().get()

        val pager = gallery.findViewById<ViewPager>(R.id.image_pager)!!
        assertEquals(3, pager.adapter!!.count)
        // Two taps move from 0 to 2, the last of three pages, where the right arrow is hidden.
        gallery.findViewById<View>(R.id.content_image_container_right_arrow)!!.performClick()
        gallery.findViewById<View>(R.id.content_image_container_right_arrow)!!.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(View.INVISIBLE, gallery.findViewById<View>(R.id.content_image_container_right_arrow)!!.visibility)
    }

    /**
     * The !! fails the test if the seed has no article by that name.
     */
    private fun articleIdOf(name: String) = backend.server.articleId(name)!!

    @Test
    fun anArticleShowsItsPageAndIsLikedAndUnliked() {
        val main = openMainScreen(newsSeed)
        AppNavigator.create(main).openArticle(articleIdOf("Tour diary"), true, "Tour diary", null)
        idle()
        assertEquals("uk.co.valroro.domain.article.ArticleFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)
        // The web view is expected to load the article's amp page by its id.
        assertTrue(shadowOf(main.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl.endsWith("/api/v2/articles/${articleIdOf("Tour diary")}/amp"))

        val like = main.findViewById<View>(R.id.like_post_button)!!
        // The like is tapped only once the comment count shows, that is, once the article's
        // details have loaded.
        await { main.findViewById<TextView>(R.id.comment_count)!!.text.isNotEmpty() }
        like.performClick()
        // Each await checks both the backend and the icon, so the screen and the server must
        // agree.
        await { backend.server.articleLiked(articleIdOf("Tour diary"), "fan@example.org") && main.findViewById<View>(R.id.like_post_button_icon)!!.isSelected }
        like.performClick()
        await { !backend.server.articleLiked(articleIdOf("Tour diary"), "fan@example.org") && !main.findViewById<View>(R.id.like_post_button_icon)!!.isSelected }
    }

    @Test
    fun theArticleReaderIsLeftByBackAndByTheToolbarsBackButton() {
        // Inserts a configuration with one archive section, whose folder id matches the seeded
        // folder's tag.
        val main = openMainScreen(newsSeed.replace("\"accounts\"", "\"configuration\": {\"navigation\": [{\"type\": \"archive\", \"title\": \"Reading\", \"archive_folder_id\": \"reading\"}]}, \"accounts\""))
        main.openMenuSection("Reading")
        val folder = main.shownScreen()!!
        // The same open-and-leave cycle runs twice, once leaving by back and once by the toolbar
        // button.
        for (leave in listOf({ main.onBackPressed() }, { main.findViewById<View>(R.id.toolbar_back_button)!!.performClick() })) {
            await { folder.requireView().findTextView("Tour diary") != null }
            // Clicks the nearest ancestor of the title that has a click listener, as the row takes
            // the click, not the text.
            generateSequence(folder.requireView().findTextView("Tour diary") as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            await { main.shownScreen()?.javaClass?.name == "uk.co.valroro.domain.article.ArticleFragment\$EntryPoint" }
            leave()
            // The same fragment instance must come back, not a new one.
            await { main.shownScreen() === folder }
        }
    }

    @Test
    fun aTrackPlaysInTheMusicPlayerWhichGoesToTheNextTrackAndLetsTheServiceGoWhenItCloses() {
        // Inserts a configuration with one music section before "accounts".
        val main = openMainScreen(newsSeed.replace("\"accounts\"", "\"configuration\": {\"navigation\": [{\"type\": \"music\", \"title\": \"Music\"}]}, \"accounts\""))
        main.openMenuSection("Music")
        // Opens the album row, after which the shown screen lists its tracks.
        main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.let { albums ->
            await { (0 until albums.childCount).any { albums.getChildAt(it).findTextView("First Light") != null } }
            (0 until albums.childCount).map { albums.getChildAt(it) }.first { it.findTextView("First Light") != null }.performClick()
        }
        idle()
        main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.let { tracks ->
            await { (0 until tracks.childCount).any { tracks.getChildAt(it).findTextView("Dawn") != null } }
            (0 until tracks.childCount).map { tracks.getChildAt(it) }.first { it.findTextView("Dawn") != null }.performClick()
        }
        // The player activity is built from the intent the track tap started.
        val playerScreen = Robolectric.buildActivity(MusicPlayerActivity.EntryPoint::class.java, nextScreen()).setup()
        val player = playerScreen.get()

        // The button reading "Pause" shows that playback has started.
        await { player.findViewById<TextView>(R.id.player_play_pause)!!.text == "Pause" }
        assertEquals("1. Dawn", player.findViewById<TextView>(R.id.player_track_title)!!.text.toString())
        // Playing posts at least one notification.
        assertTrue(shadowOf(application.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isNotEmpty())

        player.findViewById<View>(R.id.player_next)!!.performClick()
        await { player.findViewById<TextView>(R.id.player_track_title)!!.text.toString() == "2. Dusk" }
        player.findViewById<View>(R.id.player_play_pause)!!.performClick()
        await { player.findViewById<TextView>(R.id.player_play_pause)!!.text == "Play" }

        // The bound connections are copied before the activity goes, so the check after destroy
        // compares against those made while it ran.
        val connections = shadowOf(application).boundServiceConnections.toList()
        playerScreen.pause().stop().destroy()
        // Non-empty shows that something was bound; containsAll shows every one of those was
        // unbound once the player closed.
        assertTrue(connections.isNotEmpty() && shadowOf(application).unboundServiceConnections.containsAll(connections))
    }
}
