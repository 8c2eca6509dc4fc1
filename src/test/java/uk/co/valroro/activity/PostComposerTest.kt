package uk.co.valroro.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment

/** The post composer, opened from a group wall's compose button, against the backend stand-in (and the S3 stand-in, whose upload credentials each post asks for). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
class PostComposerTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withS3 = true)
    }

    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nextScreen(): Intent? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Signs fan@example.org in, with the News wall and the friend's post on it. */
    private fun openMainScreen(configuration: String = ""): MainActivity {
        backend.server.loadSeed("""{"configuration": {"navigation": [{"type": "wall", "title": "News", "wall_id": "news"}] $configuration},
          "accounts": [{"email": "fan@example.org", "password": "secret1", "display_name": "Fan"},
            {"email": "friend@example.org", "password": "secret1", "display_name": "Friend"}],
          "groups": [{"group": {"key": "news", "name": "News", "layout": "default", "membership_type": "public", "posting_permission": "everyone"},
            "members": ["fan@example.org", "friend@example.org"]}],
          "posts": [{"author": "friend@example.org", "wall": "news", "content": "See you at the gig"}]}""")
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()!!).setup().get().also { idle() }
    }

    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Opens the News wall from the more menu. */
    private fun MainActivity.openWall() {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        findViewById<RecyclerView>(R.id.nav_listview)!!.let { menu -> await { menu.rowWith("News") != null }; menu.rowWith("News")!!.performClick() }
        await { wall()?.shows("See you at the gig") == true }
    }

    /** Opens the composer with the wall's compose button. */
    private fun MainActivity.openComposer(): PostOnWallFragment {
        findViewById<View>(R.id.floating_button)!!.performClick()
        await { shownScreen() is PostOnWallFragment }
        return shownScreen() as PostOnWallFragment
    }

    private fun MainActivity.wall() = findViewById<RecyclerView>(R.id.wall_recycler_view)

    private fun RecyclerView.rowWith(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findTextView(text) != null }

    private fun RecyclerView.shows(text: String) = rowWith(text) != null

    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    /** Writes [text] in the open composer and sends it. */
    private fun MainActivity.post(text: String) {
        findViewById<EditText>(R.id.post_on_wall_text)!!.setText(text)
        idle()
        findViewById<View>(R.id.post_on_wall_send)!!.performClick()
    }

    @Test
    fun aTextPostWrittenInTheComposerShowsOnTheWall() {
        val main = openMainScreen()
        main.openWall()
        main.openComposer()
        main.post("First!")
        await { main.shownScreen() !is PostOnWallFragment && main.wall()?.shows("First!") == true }
        assertEquals(2, backend.server.postIds("news").size)
    }
}
