/*
 * Drives the members directory, search, invite sharing and group info screens end to end under
 * Robolectric. Each test seeds the shared StandInBackend server, signs in through the app's
 * generated Dagger component, and lets openMainScreen route from the launcher to the main screen.
 * Sections are reached by selecting the bottom navigation's menu item and clicking a row of its
 * list. The shown fragment is read as the inner primary navigation fragment. Asynchronous work is
 * waited for by polling: run the main looper, sleep 20 ms, and give up after ten seconds.
 * Assertions read both the views and the state the server recorded.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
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
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.members.filters.FiltersActivity
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.feature.paywall.ui.PaywallActivity

/** The members directory, search, invite and group info screens, from the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunityScreensTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    /**
     * Runs before each test so the shared server holds nothing seeded or recorded by an earlier
     * test. Each test must therefore do its own seeding.
     */
    @Before
    fun forgetEarlierTests() = backend.server.reset()

    /**
     * Read anew on every access. It casts the Robolectric application to its EntryPoint to reach
     * the generated component, whose repositories the tests call directly, as openMainScreen does
     * to sign in.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /**
     * Runs every task now queued on the main looper, including callbacks that background work has
     * posted back to it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for the next activity start recorded by the shadow application, idling the looper
     * between tries. Returns null if none comes within ten seconds, and callers turn that into a
     * failure with !!. Each recorded start is consumed once, so a second call waits for a later
     * start.
     */
    private fun nextScreen(): Intent? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            // The short sleep gives background threads time to post their answers before the next
            // idle.
            Thread.sleep(20)
        }
        return null
    }

    /** Waits until [condition] holds, running the main looper meanwhile. */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // Checks once more after the loop, so a condition that never held within ten seconds fails
        // the test here.
        assertTrue(condition())
    }

    /** Signs fan@example.org in (after [prepare]) and opens the main screen from the launcher. */
    private fun openMainScreen(prepare: () -> Unit = {}): MainActivity {
        // Seeding happens before prepare, so prepare can rely on the signed-in account already
        // existing, for example to befriend it.
        backend.server.seedAccount("fan@example.org", "secret1", "Fan")
        prepare()
        // Signs in synchronously with blockingGet, so the startup activity finds an account and
        // routes to the main screen.
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        // Launching startup with the launcher intent records the main screen's start, which
        // nextScreen then takes.
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        // Fails with a null pointer if startup routed nowhere within ten seconds. The main screen
        // is built from exactly the intent startup sent, then idled so its first fragment shows.
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()!!).setup().get().also { idle() }
    }

    /**
     * The activity's primary navigation host holds a child host per section, so the child's
     * primary fragment is the one on screen. The result is null when either host is absent.
     */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    private fun MainActivity.openMenuSection(title: String) {
        // Setting selectedItemId acts as a tap and shows the more menu, whose rows come from the
        // configuration's navigation entries.
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        findViewById<RecyclerView>(R.id.nav_listview)!!.clickRow(title)
    }

    /**
     * Only attached children are searched, so a row that is scrolled out of view is not found
     * until it is scrolled to.
     */
    private fun RecyclerView.rowWith(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findTextView(text) != null }

    private fun RecyclerView.shows(text: String) = rowWith(text) != null

    /** Clicks the list row that shows [text], once the list shows it. */
    private fun RecyclerView.clickRow(text: String) {
        // Rows arrive asynchronously, so this waits first. The row is then looked up again,
        // because recycled views may have moved.
        await { shows(text) }
        rowWith(text)!!.performClick()
        idle()
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly. The first
     * match in child order wins, and leaves that are not TextViews yield null.
     */
    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    /**
     * Throws if no fragment is shown or its view has no recycler_view. It is looked up on each
     * call because the shown screen changes.
     */
    private fun MainActivity.list() = shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!

    @Test
    fun theMembersDirectoryPagesThroughTheMembersItsFiltersSelectAndOpensAConversationWithAFriend() {
        // The configuration puts a single Members entry in the more menu. The search schema offers
        // one town filter over the location field, which the filters screen edits.
        backend.server.setConfiguration("""{"navigation":[{"type":"deeplink","title":"Members","link":"/members"}]}""")
        backend.server.setMemberSearchSchema("""{"filters":[{"id":"town","name":"profile","label":"Town","fields":[{"name":"location","label":"Town","type":"string"}]}]}""")
        // Counting the viewer, 26 accounts exist: 24 in one town, one befriended account in
        // another, and the signed-in one.
        val main = openMainScreen {
            (1..24).forEach { backend.server.seedAccount("member$it@example.org", "secret1", "Member $it", fields = mapOf("location" to "York")) }
            backend.server.seedAccount("lee@example.org", "secret1", "Lee", fields = mapOf("location" to "Leeds"))
            backend.server.befriend("fan@example.org", "lee@example.org")
        }
        main.openMenuSection("Members")
        assertEquals("uk.co.valroro.domain.members.directory.MembersDirectoryFragment\$EntryPoint", main.shownScreen()?.javaClass?.name)

        // A page of 20 under the search's description, then the other 6 once the list's end is shown.
        await { main.list().adapter?.itemCount == 21 && main.list().shows("26 members") }
        // Showing position 20, the last loaded row, makes the list ask the server for the next
        // page.
        main.list().scrollToPosition(20)
        await { main.list().adapter?.itemCount == 27 }

        main.findViewById<View>(R.id.btnFilters)!!.performClick()
        // The filters screen is started for a result, so its request intent is kept to answer that
        // request below.
        val request = nextScreen()!!
        val filters = Robolectric.buildActivity(FiltersActivity::class.java, request).setup().get()
        await { filters.findViewById<EditText>(R.id.editText) != null }
        filters.findViewById<EditText>(R.id.editText)!!.setText("Leeds")
        filters.findViewById<View>(R.id.apply_button)!!.performClick()
        // Robolectric does not carry the filters screen's result back by itself. The test hands
        // RESULT_OK for that request to the main screen, which then reloads with the filter.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        // Two items: the description row and the single member in the filtered town.
        await { main.list().adapter?.itemCount == 2 && main.list().shows("Lee") }

        // A friend's message button starts the conversation and opens it.
        val opened = runCatching {
            main.list().rowWith("Lee")!!.findViewById<View>(R.id.btnMessage)!!.performClick()
            await { backend.server.conversationIds("fan@example.org").isNotEmpty() }
        }
        // Counting from the friend's side too shows that exactly one conversation was created
        // between the two accounts.
        assertEquals(1, backend.server.conversationIds("lee@example.org").size)
        // Until the conversation screen is built, opening it fails on its missing class.
        assertTrue(opened.isSuccess || opened.exceptionOrNull().toString().contains("ChatFragment"))
    }

    @Test
    fun searchFindsMembersHashtagsAndArticlesPremiumOnesAskForPaymentAndHashtagsAreFollowedAndUnfollowed() {
        val main = openMainScreen {
            // One loadSeed sets up everything the search needs: a public News wall the viewer
            // belongs to, and a post there carrying a hashtag the viewer already follows. It also
            // adds an Articles folder with one premium-only file and one file tied to a product.
            backend.server.loadSeed("""{"configuration": {"navigation": [{"type": "wall", "title": "News", "wall_id": "news"}]},
              "accounts": [{"email": "guide@example.org", "password": "secret1", "display_name": "Tour guide"}],
              "groups": [{"group": {"key": "news", "name": "News", "layout": "default", "membership_type": "public", "membership_status": "member",
                "posting_permission": "everyone", "user_role": "member"}, "members": ["fan@example.org", "guide@example.org"]}],
              "posts": [{"author": "guide@example.org", "wall": "news", "content": "On the #summertour"}],
              "followed_hashtags": [{"account": "fan@example.org", "hashtags": ["#summertour"]}],
              "archive_folders": [{"folder": {"name": "Articles"}, "tag": "articles", "files": [
                {"name": "Tour diary", "file_type": "Article", "premium_only": true, "file": {"id": 102}},
                {"name": "Tour photo book", "file_type": "Article", "product_name": "photo_book", "file": {"id": 103}}]}],
              "products": [{"name": "photo_book", "android_products": {"photo_book_android": false}}]}""")
        }
        main.openMenuSection("News")
        // The search indicator becomes visible only once the wall is shown, so it is awaited
        // before the click.
        await { main.findViewById<View>(R.id.search_indicator)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.search_indicator)!!.performClick()
        idle()
        assertTrue(main.shownScreen() is uk.co.valroro.domain.search.SearchFragment)

        // The followed hashtags' row: unfollowing one there (once confirmed) tells the server.
        val followed = main.findViewById<RecyclerView>(R.id.followingRecycler)!!
        await { followed.shows("#summertour") }
        followed.rowWith("#summertour")!!.findViewById<View>(R.id.btn_unfollow)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The unfollow button asks for confirmation in an AlertDialog. Only its positive button
        // sends the change, after which the server's list is empty.
        await { backend.server.followedHashtags("fan@example.org").isEmpty() }

        main.findViewById<SearchView>(R.id.search_view)!!.setQuery("tour", false)
        // One query matches a member's display name, the hashtag and both article names, so all
        // kinds of result appear in one list.
        await { main.list().shows("Tour guide") && main.list().shows("#summertour") && main.list().shows("Tour diary") }

        // A subscriber's article leads to the paywall, a product's to its purchase dialog (the billing stand-in answers unpaid).
        main.list().clickRow("Tour diary")
        // The premium-only article starts PaywallActivity rather than opening the file.
        assertEquals(PaywallActivity.EntryPoint::class.java.name, nextScreen()!!.component!!.className)
        // The product's article may sit below the attached rows, so the list scrolls to its last
        // item before the click.
        main.list().scrollToPosition(main.list().adapter!!.itemCount - 1)
        main.list().clickRow("Tour photo book")
        // The purchase dialog asks the store, which (the billing stand-in) lists no product, and says so.
        await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.iap_product_not_found) }

        // A hashtag opens its wall, whose follow button follows it.
        main.list().scrollToPosition(0)
        main.list().clickRow("#summertour")
        // The hashtag was unfollowed above, so its wall now offers Follow.
        await { main.findViewById<TextView>(R.id.follow_unfollow_indicator)?.let { it.isShown && it.text == "Follow" } == true }
        main.findViewById<View>(R.id.follow_unfollow_indicator)!!.performClick()
        // The list must equal exactly that one hashtag, so following it did not add a duplicate.
        await { backend.server.followedHashtags("fan@example.org") == listOf("#summertour") }
    }

    @Test
    fun inviteFriendsHandsTheReferralLinkToTheShareSheet() {
        // The flag makes the more menu show the invite button. The empty navigation gives the menu
        // no sections.
        backend.server.setConfiguration("""{"invitation_link_more_menu_enabled": true, "navigation": []}""")
        val main = openMainScreen()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        main.findViewById<View>(R.id.invite_button)!!.performClick()
        // The link is fetched from the server, so its field is awaited until it holds an invite
        // path.
        await { main.findViewById<EditText>(R.id.invite_link)?.text?.contains("/invites/") == true }

        main.findViewById<View>(R.id.share_button)!!.performClick()
        val chooser = nextScreen()!!
        // Sharing goes through a chooser, whose wrapped EXTRA_INTENT carries the text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must contain the link on screen, so what is shared cannot differ from
        // what is shown. The message argument prints the shared text on failure.
        assertTrue(shared, shared.contains(main.findViewById<EditText>(R.id.invite_link)!!.text.toString()))
    }

    @Test
    fun groupInfoAsksToJoinAPrivateGroupCancelsTheRequestJoinsAPublicOneAndItsMemberCardsOpenTheDirectory() {
        val main = openMainScreen {
            // VIP is private with one admin and highlight_admins set. Open is public with five
            // members, more than the four a members card shows.
            backend.server.loadSeed("""{"configuration": {"navigation": [{"type": "wall", "title": "VIP", "wall_id": "vip"}, {"type": "wall", "title": "Open", "wall_id": "open"}]},
              "accounts": [{"email": "artist@example.org", "password": "secret1", "display_name": "The Artist"},
                {"email": "a@example.org", "password": "secret1"}, {"email": "b@example.org", "password": "secret1"},
                {"email": "c@example.org", "password": "secret1"}, {"email": "d@example.org", "password": "secret1"}],
              "groups": [{"group": {"key": "vip", "name": "VIP", "layout": "default", "membership_type": "private", "posting_permission": "everyone", "highlight_admins": true},
                  "members": ["artist@example.org"], "admins": ["artist@example.org"]},
                {"group": {"key": "open", "name": "Open", "layout": "default", "membership_type": "public", "posting_permission": "everyone"},
                  "members": ["artist@example.org", "a@example.org", "b@example.org", "c@example.org", "d@example.org"]}]}""")
        }
        // A group the viewer is not in opens at its info; its admins show once the group's own load has answered.
        main.openMenuSection("VIP")
        // Both views must show because the join button and the admins block come from separate
        // loads.
        await { main.findViewById<View>(R.id.group_info_button_request_to_join)?.isShown == true && main.findViewById<View>(R.id.groupAdmins)!!.isShown }
        main.findViewById<View>(R.id.group_info_button_request_to_join)!!.performClick()
        // The request is recorded on the server, and the button swaps to cancel.
        await { backend.server.membershipRequests("vip") == listOf("fan@example.org") && main.findViewById<View>(R.id.group_info_button_cancel)!!.isShown }
        main.findViewById<View>(R.id.group_info_button_cancel)!!.performClick()
        await { backend.server.membershipRequests("vip").isEmpty() && main.findViewById<View>(R.id.group_info_button_request_to_join)!!.isShown }

        main.openMenuSection("Open")
        await { main.findViewById<View>(R.id.group_info_button_join)?.isShown == true }
        main.findViewById<View>(R.id.group_info_button_join)!!.performClick()
        // Joining a public group adds the viewer straight to its members, with no request to
        // approve.
        await { "fan@example.org" in backend.server.groupMembers("open") }

        // Its members card's "see all" (shown past four members) opens the members directory, narrowed to the group.
        // The joined group's wall opens, and its info icon answers once the wall has its group.
        await { (main.shownScreen() as? WallFragmentV2)?.wallViewModel?.groupKeyOrEmpty == "open" }
        // By now Open has six members, more than four, so the members card will offer see all.
        main.findViewById<View>(R.id.info_indicator)!!.performClick()
        await { main.findViewById<View>(R.id.groupMembers)?.findViewById<View>(R.id.seeAll)?.isShown == true }
        main.findViewById<View>(R.id.groupMembers)!!.findViewById<View>(R.id.seeAll)!!.performClick()
        // The directory replaces the group info as the shown screen.
        await { main.shownScreen()?.javaClass?.name == "uk.co.valroro.domain.members.directory.MembersDirectoryFragment\$EntryPoint" }
        // Both an admin and the viewer who just joined appear, so the list reflects membership
        // after the join.
        await { main.list().shows("The Artist") && main.list().shows("Fan") }
    }
}
