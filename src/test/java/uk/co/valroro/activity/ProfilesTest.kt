package uk.co.valroro.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.account2.CustomFieldEditView
import app.nav.AppNavigator
import friends.FriendsListAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowPopupWindow
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.account.EditAccountActivity
import uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragment
import uk.co.valroro.domain.wall.account.AccountWallFragmentV2
import java.time.Duration

/** Members' walls, the friend and follow actions on them, one's own profile fields and badges, and the followers pager. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withS3 = true)
    }

    /**
     * The backend outlives each test, so accounts, follows, reports and blocks seeded earlier are
     * wiped here before the next test seeds its own.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    /**
     * The getter reads `backend.server` anew on each use rather than holding a copy.
     */
    private val server get() = backend.server

    /**
     * The application's generated component is cast to `DaggerAppComponent` so the tests can reach
     * its repositories directly.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /** Runs the main looper, its clock too (the header's counts are animated), until [condition] holds. */
    private fun await(condition: () -> Boolean) {
        // The deadline is wall-clock time. Each pass advances the looper's clock by 100 ms and
        // sleeps at least 20 ms of real time, so a condition that never holds costs at most about
        // 500 passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives work on other threads time to finish, which idling the main
            // looper alone does not do.
            Thread.sleep(20)
        }
        // The condition is checked once more so that a timeout fails the test here instead of
        // returning as though it had held.
        assertTrue(condition())
    }

    /** The main screen of fan@example.org, signed in, in an app with friends and messaging; [prepare] seeds the backend first. */
    private fun openMainScreen(prepare: () -> Unit = {}): MainActivity {
        // The configuration is set before `loadConfiguration` below, so the app starts with
        // friends and messaging enabled.
        server.setConfiguration("""{"friends_messaging_enabled":true}""")
        server.seedAccount("fan@example.org", "secret1", "Fan")
        // `prepare` runs after the fan's account exists, so it can make others follow the fan or
        // send the fan requests.
        prepare()
        // `blockingGet` holds the test until login completes, so the activity starts already
        // signed in.
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        component.appRepository.loadConfiguration().blockingGet()
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java).setup().get().also { await { true } }
    }

    /** The fragment the shown tab displays now. */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /**
     * Setting `selectedItemId` triggers the same navigation as tapping the profile item, and the
     * wait lasts until the wall fragment is primary.
     */
    private fun MainActivity.showProfileTab() {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.profile
        await { shownScreen() is AccountWallFragmentV2 }
    }

    /** Opens the wall of the member [email], as a member list does. */
    private fun MainActivity.openWallOf(email: String): AccountWallFragmentV2 {
        // The member's id comes from the backend's stored account JSON, and the call fails if
        // `email` was never seeded.
        AppNavigator.create(this).startFriendAccountActivity(server.account(email)!!.get("id").asLong, false, null)
        // Waiting for `displayName` means the wall's view is inflated, not only that the fragment
        // is attached.
        await { (shownScreen() as? AccountWallFragmentV2)?.view?.findViewById<View>(R.id.displayName) != null }
        return shownScreen() as AccountWallFragmentV2
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first `TextView`
     * whose text equals `text` exactly, or null when none does.
     */
    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    /**
     * Walks up from the view through its parents to the first one with a click listener and clicks
     * it; `first` throws if no ancestor up to the root has one.
     */
    private fun View.clickRow() = generateSequence(this) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /** Clicks the header's view [id] once it is shown and the header has settled (it is built again on each load). */
    private fun Fragment.tap(id: Int) {
        await { view?.findViewById<View>(id)?.isShown == true }
        // After the view appears, the looper runs another 500 ms so a header rebuilt by a late
        // load does not replace the view between the lookup and the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The view is looked up again after idling, since the header may have been rebuilt in the
        // meantime.
        requireView().findViewById<View>(id)!!.performClick()
    }

    /**
     * Robolectric's shadow application records the most recent popup window, whose content holds
     * the menu buttons.
     */
    private fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * The cast fails if the latest dialog is not an androidx `AlertDialog`.
     */
    private fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun anotherMembersWallOpensFromTheFollowedListWithItsHeaderCountsAndPosts() {
        val main = openMainScreen {
            server.seedAccount("artist@example.org", "secret1", "The Artist")
            server.seedAccount("friend@example.org", "secret1", "Friend")
            server.addPost("artist@example.org", "news", "New single out on Friday!")
            server.addPost("friend@example.org", "news", "See you all at the gig")
            // The fan follows only the artist, so the followed list holds one row and the friend's
            // post must stay off the artist's wall.
            server.follow("fan@example.org", "artist@example.org")
        }
        main.showProfileTab()
        main.shownScreen()!!.tap(R.id.postsButton)
        // The row is searched across every child fragment of the pager, because either page may be
        // the one that lists followed members.
        await { (main.shownScreen() as? FriendsPagerFragment)?.childFragmentManager?.fragments?.any { it.view?.findTextView("The Artist") != null } == true }
        main.shownScreen()!!.childFragmentManager.fragments.firstNotNullOf { it.view?.findTextView("The Artist") }.clickRow()

        await { main.shownScreen() is AccountWallFragmentV2 }
        val wall = main.shownScreen()!!.requireView()
        val posts = wall.findViewById<RecyclerView>(R.id.wall_recycler_view)!!
        // The list scrolls to its end on each pass, since only bound rows exist as views and the
        // post may sit below the header items.
        await { posts.scrollToPosition(posts.adapter!!.itemCount - 1); wall.findTextView("New single out on Friday!") != null }
        // The friend's post must not appear, since this wall shows only the artist's posts.
        assertEquals(null, wall.findTextView("See you all at the gig"))
        // Scrolling back to the top rebinds the header, whose name and counts are checked next.
        posts.scrollToPosition(0)
        val shown = { id: Int -> wall.findViewById<TextView>(id)?.text?.toString() }
        // The expected counts are one follower, the fan, and one post, the artist's single item.
        await { shown(R.id.displayName) == "The Artist" && shown(R.id.followersCount) == "1" && shown(R.id.postsCount) == "1" }
    }

    @Test
    fun onAMembersWallAFanFollowsUnfollowsSendsAndCancelsARequestReportsAndBlocks() {
        val main = openMainScreen { server.seedAccount("artist@example.org", "secret1", "The Artist") }
        val wall = main.openWallOf("artist@example.org")

        wall.tap(R.id.followButton)
        // The label must switch to "Following" as well as the backend recording the follow, so the
        // test checks both.
        await { server.follows("fan@example.org", "artist@example.org") && wall.view?.findViewById<TextView>(R.id.followButtonText)?.text == "Following" }
        wall.tap(R.id.followButton)
        await { !server.follows("fan@example.org", "artist@example.org") }

        // Tapping the secondary action sends a friend request, and the tertiary action that
        // appears cancels it, bringing the secondary action back.
        wall.tap(R.id.secondaryAction)
        await { wall.view?.findViewById<View>(R.id.tertiaryAction)?.isShown == true }
        wall.tap(R.id.tertiaryAction)
        await { wall.view?.findViewById<View>(R.id.secondaryAction)?.isShown == true }

        wall.tap(R.id.threeDots)
        latestPopup().findViewById<View>(R.id.btn_report)!!.performClick()
        // The report dialog's text field uses the platform id `android.R.id.edit`, and its text
        // becomes the single report stored for the artist.
        latestAlert().findViewById<EditText>(android.R.id.edit)!!.setText("Spam links")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { server.userReports("artist@example.org") == listOf("Spam links") }

        wall.tap(R.id.threeDots)
        latestPopup().findViewById<View>(R.id.btn_block)!!.performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { server.hasBlocked("fan@example.org", "artist@example.org") }
    }

    @Test
    fun anIncomingRequestIsAcceptedOnTheRequestersWallAndTheFriendUnfriended() {
        val main = openMainScreen {
            server.seedAccount("newfan@example.org", "secret1", "New Fan")
            server.sendFriendRequest("newfan@example.org", "fan@example.org")
        }
        val wall = main.openWallOf("newfan@example.org")

        // On a wall whose owner sent the fan a request, the primary action accepts it.
        wall.tap(R.id.primaryAction)
        await { server.areFriends("fan@example.org", "newfan@example.org") }
        // the new friends' conversation opens; back returns to the wall
        await { main.shownScreen() is uk.co.valroro.domain.messages.ChatFragment }
        main.onBackPressedDispatcher.onBackPressed()
        // The identity check requires that back returns to the same wall fragment instance, not a
        // newly built one.
        await { main.shownScreen() === wall }

        wall.tap(R.id.threeDots)
        // For a friend the popup shows the ignore button, and clicking it unfriends.
        assertTrue(latestPopup().findViewById<View>(R.id.btn_ignore)!!.isShown)
        latestPopup().findViewById<View>(R.id.btn_ignore)!!.performClick()
        await { !server.areFriends("fan@example.org", "newfan@example.org") }
    }

    @Test
    fun ownProfileFieldsOfEachKindAreEditedAndSaved() {
        val main = openMainScreen {
            // Field ids 1 to 5 are expected at container positions 0 to 4, so `input(index)`
            // addresses the field with id `index + 1`.
            listOf("1" to "short_text", "2" to "number", "3" to "date", "4" to "multiple_choice", "5" to "url").forEach { (id, type) ->
                server.addCustomUserField("""{"id":$id,"title":"Field $id","value_type":"$type","public":true,"mandatory":false,"searchable":false,
                    "choices":[{"id":1,"label":"First Light"},{"id":2,"label":"Second Wind"}]}""")
            }
        }
        main.showProfileTab()
        await { main.findViewById<View>(R.id.edit_profile_button)?.isShown == true }
        main.findViewById<View>(R.id.edit_profile_button)!!.performClick()
        val editor = Robolectric.buildActivity(EditAccountActivity.EntryPoint::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Each child of the container is cast to `CustomFieldEditView`, so any other child fails
        // the test here.
        val fields = editor.findViewById<android.view.ViewGroup>(R.id.profile_edit_container)!!.let { c -> (0 until c.childCount).map { c.getChildAt(it) as CustomFieldEditView } }
        fun input(index: Int) = fields[index].findViewById<EditText>(R.id.text_input_edittext)!!

        input(0).setText("Long-time fan")
        input(1).setText("12")
        input(4).setText("https://example.org")
        input(2).performClick()
        await { editor.supportFragmentManager.findFragmentByTag("Datetimepicker") != null }
        val picker = (editor.supportFragmentManager.findFragmentByTag("Datetimepicker") as DialogFragment).dialog as android.app.DatePickerDialog
        // `updateDate` takes a zero-based month, so 5 means June and the saved value is
        // "2019-06-21".
        picker.updateDate(2019, 5, 21)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { input(2).text.isNotEmpty() }
        input(3).performClick()
        await { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        // Item 1 of the choice list is "Second Wind", the second of the seeded choices.
        shadowOf((ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView).performItemClick(1)
        editor.findViewById<View>(R.id.profile_save_button)!!.performClick()

        // Saving finishes the editor once the backend has accepted the values, so after this the
        // stored account can be read.
        await { editor.isFinishing }
        val values = server.account("fan@example.org")!!.getAsJsonArray("custom_user_values").associate { v ->
            (v as JsonObject).get("field_id").asString to v.get("value").asString
        }
        assertEquals(mapOf("1" to "Long-time fan", "2" to "12", "3" to "2019-06-21", "4" to "Second Wind", "5" to "https://example.org"), values)
    }

    @Test
    fun aDatePickerOpenWhenTheDeviceTurnsLeavesOnlyTheFieldsNewPickerWhichSetsTheDate() {
        val main = openMainScreen {
            server.addCustomUserField("""{"id":3,"title":"First gig","value_type":"date","public":true,"mandatory":false,"searchable":false,"choices":[]}""")
        }
        main.showProfileTab()
        await { main.findViewById<View>(R.id.edit_profile_button)?.isShown == true }
        main.findViewById<View>(R.id.edit_profile_button)!!.performClick()
        // The controller is kept so the activity can be recreated later.
        val controller = Robolectric.buildActivity(EditAccountActivity.EntryPoint::class.java, shadowOf(main).nextStartedActivity).setup()
        // `input()` reads through `controller.get()` each time, because recreation swaps in a new
        // activity instance.
        fun input() = controller.get().findViewById<EditText>(R.id.text_input_edittext)!!
        input().performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }

        // `recreate` destroys and rebuilds the activity, as a rotation does.
        controller.recreate()
        await { true }
        val shown = ShadowDialog.getShownDialogs().filter { it.isShowing }
        // Exactly one showing picker must remain after recreation, not the old one beside a new
        // one.
        assertEquals(1, shown.size)
        (shown.single() as android.app.DatePickerDialog).run { updateDate(2019, 5, 21); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        await { input().text.isNotEmpty() }
    }

    @Test
    fun ownBadgesAreListedOnTheProfileAndATappedBadgeOpensItsDialog() {
        val main = openMainScreen {
            server.addBadge("fan@example.org", """{"id":"1","key":"founder","name":"Founding member","description":"Here from the start","position":1}""")
        }
        main.showProfileTab()
        val wall = main.shownScreen()!!
        await { wall.view?.findTextView("Founding member")?.isShown == true }
        wall.requireView().findTextView("Founding member")!!.performClick()

        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the badge's name and description exactly as seeded.
        assertEquals("Founding member", dialog.findViewById<TextView>(R.id.badge)!!.text.toString())
        assertEquals("Here from the start", dialog.findViewById<TextView>(R.id.message)!!.text.toString())
    }

    @Test
    fun theFollowersPagerListsFollowersAndFollowedMembersAndPagesOnAtTheEnd() {
        val main = openMainScreen {
            (1..21).forEach { server.seedAccount("follower$it@example.org", "secret1", "Follower $it"); server.follow("follower$it@example.org", "fan@example.org") }
            server.seedAccount("artist@example.org", "secret1", "The Artist")
            server.follow("fan@example.org", "artist@example.org")
        }
        main.showProfileTab()
        main.shownScreen()!!.tap(R.id.followingsButton)
        await { (main.shownScreen() as? FriendsPagerFragment)?.childFragmentManager?.fragments?.all { it.view != null } == true }
        // The first two child fragments are taken, in fragment manager order, as the followers
        // page and the followed page.
        val (followers, followed) = main.shownScreen()!!.childFragmentManager.fragments
            .map { it.requireView().findViewById<RecyclerView>(R.id.recycler_view)!! }
        val listed = { list: RecyclerView -> (list.adapter as FriendsListAdapter).items.map { it.displayName } }
        await { listed(followed) == listOf("The Artist") && listed(followers).size == 20 }

        // Scrolling to position 19, the last row of the first page, makes the list request the
        // next page.
        followers.scrollToPosition(19)
        // After paging, the list must hold all twenty-one followers in seeding order.
        await { listed(followers) == (1..21).map { "Follower $it" } }
    }

    @Test
    fun anAvatarPickedOnTheProfileIsUploadedToS3AndBecomesTheAccountsAvatar() {
        // Media permissions are granted in advance, so tapping the avatar opens the picker without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        // The picture is a real 8 by 8 PNG written to a temp file, so the app has a decodable
        // image to upload.
        val picture = java.io.File.createTempFile("avatar", ".png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        val main = openMainScreen()
        main.showProfileTab()
        main.shownScreen()!!.tap(R.id.profileImage)
        // Before any upload the profile image has no drawable, which makes the final check
        // meaningful.
        assertEquals(null, main.findViewById<android.widget.ImageView>(R.id.profileImage)!!.drawable)
        // The media picker (the system's chooser) gets the picture.
        var picker: android.content.Intent? = null
        // `nextStartedActivity` consumes the intent it returns, so it is stored in `picker` the
        // first time and kept on later passes.
        await { picker != null || shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { picker = it } != null }
        // The picker's result is handed back as the file's URI, just as the system chooser would
        // return it.
        shadowOf(main).receiveResult(picker!!, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picture)))

        await { server.account("fan@example.org")!!.has("avatar") }
        // The upload bucket must hold exactly one key, the uploaded avatar.
        val key = backend.s3!!.keys("cvgnation-uploads").single()
        // The account's avatar JSON must refer to that key, which ties the upload to the account.
        assertTrue(server.account("fan@example.org")!!.getAsJsonObject("avatar").toString().contains(key))
        await { main.findViewById<android.widget.ImageView>(R.id.profileImage)!!.drawable != null }
    }
}
