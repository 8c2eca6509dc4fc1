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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment

/** The post composer, opened from a group wall's compose button, against the backend stand-in (and the S3 stand-in, whose upload credentials each post asks for). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
class PostComposerTest {

    /**
     * One backend with S3 is shared by every test in the class, as a static class rule.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withS3 = true)
    }

    /**
     * The shared backend is cleared before each test.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike await, this returns null after 10 seconds instead of failing, so callers use !! to
     * fail. It returns as soon as an intent is started, and the intent is consumed by reading it.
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

    /**
     * Polls for up to 10 seconds and then asserts once more, so a timeout fails the test.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Signs fan@example.org in, with the News wall and the friend's post on it. */
    private fun openMainScreen(configuration: String = "", posts: String = "", navigation: String = "", admins: String = "", fanExtra: String = ""): MainActivity {
        // Parameters are spliced in as raw JSON, so each must bring its own commas. configuration,
        // posts and fanExtra start with a comma; navigation ends with one, so an entry such as the
        // onefeed item lands before the News entry; admins is the bare list content.
        backend.server.loadSeed("""{"configuration": {"navigation": [$navigation {"type": "wall", "title": "News", "wall_id": "news"}] $configuration},
          "accounts": [{"email": "fan@example.org", "password": "secret1", "display_name": "Fan" $fanExtra},
            {"email": "friend@example.org", "password": "secret1", "display_name": "Friend"}],
          "groups": [{"group": {"key": "news", "name": "News", "layout": "default", "membership_type": "public", "posting_permission": "everyone"},
            "members": ["fan@example.org", "friend@example.org"], "admins": [$admins]}],
          "posts": [{"author": "friend@example.org", "wall": "news", "content": "See you at the gig"} $posts]}""")
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        // The startup activity's next intent becomes the main activity; the !! fails if startup
        // started nothing.
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()!!).setup().get().also { idle() }
    }

    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Opens the News wall from the more menu. */
    private fun MainActivity.openWall() {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        // The list is polled until the News row is attached before it is tapped.
        findViewById<RecyclerView>(R.id.nav_listview)!!.let { menu -> await { menu.rowWith("News") != null }; menu.rowWith("News")!!.performClick() }
        // The friend's seeded post showing means the wall has loaded.
        await { wall()?.shows("See you at the gig") == true }
    }

    /** Opens the composer with the wall's compose button. */
    private fun MainActivity.openComposer(): PostOnWallFragment {
        findViewById<View>(R.id.floating_button)!!.performClick()
        // The composer opens inside the nav host, so it is awaited as the shown screen.
        await { shownScreen() is PostOnWallFragment }
        return shownScreen() as PostOnWallFragment
    }

    /**
     * Null when the wall is not the screen on display.
     */
    private fun MainActivity.wall() = findViewById<RecyclerView>(R.id.wall_recycler_view)

    /**
     * Only attached children are searched, so rows scrolled off screen are not found.
     */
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
        // The looper is idled between setting the text and tapping send, so work queued by the
        // text change runs first.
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
        // The wall now holds the seeded post plus the new one.
        assertEquals(2, backend.server.postIds("news").size)
    }

    /** Picks [title] from the three-dots menu of the wall post that shows [text] (the menu asks first whether its notifications are muted). */
    private fun MainActivity.postMenu(text: String, title: String) {
        // The latest popup is a global that survives earlier taps, so the one seen before the tap
        // is kept to recognise the new popup.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        wall()!!.rowWith(text)!!.findViewById<View>(R.id.wall_three_dots_menu)!!.performClick()
        await { ShadowPopupMenu.getLatestPopupMenu().let { it != null && it !== before } }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The item is chosen by its title and its handler is called directly through the shadow,
        // not through a tap on the menu.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick((0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title })
        idle()
    }

    @Test
    fun theWallsPostMenuMutesEditsAndDeletesOnesOwnPostAndReportsLikesAndSharesAnothers() {
        val main = openMainScreen(posts = """, {"author": "fan@example.org", "wall": "news", "content": "Mine"}""")
        main.openWall()
        await { main.wall()!!.shows("Mine") }
        // The first id is the friend's post and the second is the fan's own post, in the order the
        // seed lists them.
        val (theirs, mine) = backend.server.postIds("news")
        main.postMenu("Mine", "Turn off notifications")
        await { backend.server.postMuted(mine, "fan@example.org") }
        main.postMenu("Mine", "Edit post")
        await { main.shownScreen() is PostOnWallFragment }
        main.post("Mine, edited")
        // An edited post is shown with its text followed by " (Edited)".
        await { main.wall()?.shows("Mine, edited (Edited)") == true }
        main.postMenu("Mine, edited (Edited)", "Delete post")
        await { main.wall()!!.shows("Mine, edited (Edited)") == false }
        // Only the friend's post is left after the delete.
        assertEquals(listOf(theirs), backend.server.postIds("news"))

        // The row is looked up again on each use because the wall rebinds its rows after every
        // change.
        val row = { main.wall()!!.rowWith("See you at the gig")!! }
        row().findViewById<View>(R.id.like_post_button)!!.performClick()
        // The count reads 1 after the like and falls back to the word Like when there are no
        // likes.
        await { row().findViewById<TextView>(R.id.like_count)!!.text.toString() == "1" && backend.server.postLiked(theirs, "fan@example.org") }
        row().findViewById<View>(R.id.like_post_button)!!.performClick()
        await { row().findViewById<TextView>(R.id.like_count)!!.text.toString() == "Like" && !backend.server.postLiked(theirs, "fan@example.org") }
        row().findViewById<View>(R.id.shareLayout)!!.performClick()
        // Sharing starts a chooser; the share intent it wraps carries text that begins with the
        // backend's post link prefix.
        val share = nextScreen()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(backend.server.baseUrl + "p/"))
        main.postMenu("See you at the gig", "Report post")
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Each report is a pair whose first item is the reported post's id.
        await { backend.server.postReports().map { it.first } == listOf(theirs) }
    }

    @Test
    fun theSettingsChosenInThePostSettingsDialogGoWithThePost() {
        // Turning subscriptions on adds the subscription options to the post settings dialog.
        val main = openMainScreen(configuration = """, "subscriptions_enabled": true""")
        main.openWall()
        val composer = main.openComposer()
        main.findViewById<View>(R.id.post_on_wall_settings)!!.performClick()
        idle()
        // The settings dialog is the one PostSettingsDialogFragment among the composer's child
        // fragments.
        val settings = composer.childFragmentManager.fragments.filterIsInstance<app.dialog.PostSettingsDialogFragment>().single().dialog!!
        // With the notification and exclusive switches turned on, the sharing switch is expected
        // to be disabled.
        settings.findViewById<View>(R.id.post_settings_pn_switch)!!.performClick()
        settings.findViewById<View>(R.id.post_settings_exclusive_switch)!!.performClick()
        assertTrue(!settings.findViewById<View>(R.id.post_settings_sharing_switch)!!.isEnabled)
        settings.findViewById<View>(R.id.save_button)!!.performClick()
        main.post("For subscribers")
        await { main.wall()?.shows("For subscribers") == true }
        // The backend records the post as subscriber-only, not exclusive, with notification on.
        assertEquals(mapOf("subscriber_only" to true, "exclusive" to false, "notify" to true), backend.server.postSettings(backend.server.postIds("news").last()))
    }

    @Test
    fun editingTheTextOfASubscriberOnlyPostKeepsItSubscriberOnly() {
        val main = openMainScreen(configuration = """, "subscriptions_enabled": true""",
            posts = """, {"author": "fan@example.org", "wall": "news", "content": "Mine", "subscription_plan_restrictions": [{"subscription": {"name": "premium"}}]}""")
        main.openWall()
        await { main.wall()!!.shows("Mine") }
        main.postMenu("Mine", "Edit post")
        await { main.shownScreen() is PostOnWallFragment }
        main.post("Mine, edited")
        await { main.wall()?.shows("Mine, edited (Edited)") == true }
        // After the text edit, the post keeps subscriber_only set to true from its seeded
        // restriction.
        assertEquals(true, backend.server.postSettings(backend.server.postIds("news").last())["subscriber_only"])
    }

    /** Picks [file] in the composer's media picker, its row [position] (photos, then a video). */
    private fun MainActivity.pickMedia(composer: PostOnWallFragment, position: Int, file: java.io.File) {
        // The media button opens the picker as the composer's single DialogFragment.
        findViewById<View>(R.id.post_on_wall_media)!!.performClick()
        idle()
        val picker = composer.childFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().single().dialog!!
        // Each sequence element is one depth of the dialog's view tree. ifEmpty returns null at
        // the first empty depth, which ends the sequence, and the single ListView is taken from
        // the flattened levels.
        generateSequence(listOf(picker.window!!.decorView)) { views -> views.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<android.widget.ListView>().single().let { it.performItemClick(it.getChildAt(position), position, 0) }
        idle()
        // The picker row starts an activity for a result, which is answered here with the file's
        // URI as if the user had chosen it.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        idle()
    }

    @Test
    fun anImageAndAVideoPickedInTheComposerAreUploadedToS3WithProgressAndShowOnTheWall() {
        // Media read permissions are granted up front, so the pick does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        val picture = java.io.File.createTempFile("pic", ".png").apply {
            // An 8×8 bitmap saved as PNG makes a real image file.
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        // 200,000 bytes of filler, so the upload has a size over which progress can be reported.
        val clip = java.io.File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        val main = openMainScreen()
        main.openWall()
        // Index 0 picks the picture from the photos row and index 1 picks the clip from the video
        // row.
        for ((position, file) in listOf(picture, clip).withIndex()) {
            // The post text is the file's name, which makes each post's row easy to find.
            val text = file.name
            main.pickMedia(main.openComposer(), position, file)
            val loader = main.findViewById<android.widget.ProgressBar>(R.id.post_on_wall_loader)!!
            main.post(text)
            await { main.wall()?.rowWith(text)?.findViewById<View>(R.id.widget_media_image)?.isShown == true }
            // The loader must have reached 100 by the time the post shows on the wall.
            assertEquals(100, loader.progress)
        }
        // Each uploaded object's key ends in the file's name after its first underscore, so both
        // files must be in the bucket.
        assertEquals(setOf(picture.name, clip.name), backend.s3!!.keys("cvgnation-uploads").map { it.substringAfter("_") }.toSet())
    }

    /**
     * Yields this view and then its whole subtree, depth-first.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    @Test
    fun aPostScheduledWithTheDateAndTimePickersIsListedAmongTheScheduledPostsAndNotOnTheWall() {
        // A onefeed menu entry is added before News, and the fan is made an admin of the News
        // group.
        val main = openMainScreen(navigation = """{"type": "onefeed", "title": "Feed"},""", admins = """"fan@example.org"""")
        main.openWall()
        main.openComposer()
        main.findViewById<View>(R.id.schedule)!!.performClick()
        idle()
        val datePicker = ShadowDialog.getLatestDialog().window!!.decorView
        // The header toggle turns the date picker to text entry.
        datePicker.findViewById<View>(R.id.mtrl_picker_header_toggle)!!.performClick()
        idle()
        // The post is scheduled 30 days ahead.
        val day = java.time.LocalDate.now().plusDays(30)
        // The short date pattern for the current locale, with whitespace removed, formats the date
        // typed into the first visible field.
        val format = java.text.SimpleDateFormat((java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT) as java.text.SimpleDateFormat).toLocalizedPattern().replace(Regex("\\s+"), ""))
        datePicker.all().filterIsInstance<EditText>().first { it.isShown }.setText(format.format(java.sql.Date.valueOf(day)))
        idle()
        datePicker.findViewById<View>(R.id.confirm_button)!!.performClick()
        idle()
        // The time picker's default time is confirmed as shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.material_timepicker_ok_button)!!.performClick()
        idle()
        assertTrue(main.findViewById<TextView>(R.id.schedule_info)!!.isShown)
        main.post("Later")
        await { main.shownScreen() !is PostOnWallFragment }
        // The stored time, read in the system zone, must fall on the chosen day.
        assertEquals(day, backend.server.postScheduledAt(backend.server.postIds("news").last())!!.atZone(java.time.ZoneId.systemDefault()).toLocalDate())
        // A scheduled post must not appear on the wall; it is expected in the feed's scheduled
        // posts list.
        assertTrue(!main.wall()!!.shows("Later"))
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        main.findViewById<RecyclerView>(R.id.nav_listview)!!.let { menu -> await { menu.rowWith("Feed") != null }; menu.rowWith("Feed")!!.performClick() }
        await { main.findViewById<View>(R.id.schedule_posts)?.isShown == true }
        main.findViewById<View>(R.id.schedule_posts)!!.performClick()
        await { main.wall()?.shows("Later") == true }
    }

    @Test
    fun theOneFeedsComposeButtonAsksForTheGroupWithTheGroupPickerFirst() {
        val main = openMainScreen(navigation = """{"type": "onefeed", "title": "Feed"},""")
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        main.findViewById<RecyclerView>(R.id.nav_listview)!!.let { menu -> await { menu.rowWith("Feed") != null }; menu.rowWith("Feed")!!.performClick() }
        await { main.findViewById<View>(R.id.floating_button)?.isShown == true }
        main.findViewById<View>(R.id.floating_button)!!.performClick()
        idle()
        // On the feed, the compose button first starts the group picker for a result.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // The picker activity is built from that request; tapping News must finish it.
        val picker = Robolectric.buildActivity(uk.co.valroro.domain.groupselect.SelectGroupActivity::class.java, request).setup().get()
        val groups = picker.findViewById<RecyclerView>(R.id.recycler_view)!!
        await { groups.rowWith("News") != null }
        groups.rowWith("News")!!.performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code and data are handed back to the main activity, which then opens
        // the composer for the chosen group.
        shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        await { main.shownScreen() is PostOnWallFragment }
        assertEquals("Post to News", main.findViewById<TextView>(R.id.post_on_wall_group)!!.text.toString())
        main.post("Picked")
        await { main.shownScreen() !is PostOnWallFragment }
        assertEquals(2, backend.server.postIds("news").size)
    }

    @Test
    fun aMemberVotesOnAPollFromTheWallAndSeesTheCounts() {
        // The poll starts at 2 votes to 1; a vote for Dawn makes it 3 to 1, that is 75% and 25%.
        val main = openMainScreen(posts = """, {"author": "friend@example.org", "wall": "news", "content": "Which song first?",
            "poll": {"id": 1, "questions": [{"id": 11, "content": "Dawn", "votes_count": 2}, {"id": 12, "content": "Dusk", "votes_count": 1}]}}""")
        main.openWall()
        await { main.wall()!!.rowWith("Which song first?")?.findTextView("Dawn") != null }
        // Percentages stay hidden until the member has voted.
        assertTrue(main.wall()!!.rowWith("Which song first?")!!.findTextView("75%") == null)
        main.wall()!!.rowWith("Which song first?")!!.findTextView("Dawn")!!.performClick()
        await { main.wall()!!.rowWith("Which song first?")?.let { it.findTextView("75%") != null && it.findTextView("25%") != null } == true }
    }

    @Test
    fun aLinkGivenInTheComposerShowsWithItsPreviewCardOnThePost() {
        val main = openMainScreen()
        // The backend is told which preview title to return for this link.
        backend.server.addLinkPreview("https://tickets.example.org/summer", "Summer Gig tickets")
        main.openWall()
        main.openComposer()
        main.findViewById<EditText>(R.id.post_on_wall_link)!!.setText("https://tickets.example.org/summer")
        main.post("Tickets are out")
        await { main.wall()?.rowWith("Tickets are out")?.findTextView("Summer Gig tickets")?.isShown == true }
    }

    /**
     * Returns this fragment followed by all of its nested child fragments.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    @Test
    fun aMemberWhoseEmailIsNotConfirmedIsAskedToConfirmItInsteadOfComposing() {
        // The fan's account is marked unconfirmed, and confirmation is required.
        val main = openMainScreen(configuration = """, "email_confirmation_enabled": true""", fanExtra = """, "email_confirmed": false, "fields": {"email_confirmation_required": true}""")
        main.openWall()
        main.findViewById<View>(R.id.floating_button)!!.performClick()
        // The confirmation dialog may be nested at any depth, so every fragment in the tree is
        // searched.
        await { main.supportFragmentManager.fragments.flatMap { it.all() }.any { it is uk.co.valroro.feature.account.ui.EmailConfirmationFragment.EmailConfirmationDialog } }
        assertTrue(main.shownScreen() !is PostOnWallFragment)
    }

    @Test
    fun aSubscriberOnlyPostsImageSendsAFreeMemberToThePaywall() {
        // A locked image post by the friend; the fan has no subscription.
        val main = openMainScreen(posts = """, {"author": "friend@example.org", "wall": "news", "content": "For subscribers", "media_type": "image",
            "images": [{"id": 1, "versions": {"1024": {"base_url": "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", "width": 1024, "height": 1024}}}],
            "subscription_plan_restrictions": [{"subscription": {"name": "premium"}}]}""")
        main.openWall()
        await { main.wall()!!.rowWith("For subscribers")?.findViewById<View>(R.id.widget_media_image)?.isShown == true }
        main.wall()!!.rowWith("For subscribers")!!.findViewById<View>(R.id.widget_media_image)!!.performClick()
        // Tapping the locked image must start the paywall activity.
        assertEquals(uk.co.valroro.feature.paywall.ui.PaywallActivity.EntryPoint::class.java.name, nextScreen()!!.component!!.className)
    }
}
