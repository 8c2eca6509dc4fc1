package uk.co.valroro.domain.messages

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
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
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R

/**
 * Direct messages from the messages tab: a conversation, sending and receiving (over the PubNub stand-in),
 * a new conversation and a group's members, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DirectMessagesTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withPubNub = true)
    }

    private val server get() = backend.server

    @Before
    fun seedFriends() {
        server.reset()
        // Turns on friends messaging in the configuration the app loads.
        server.setConfiguration("""{"friends_messaging_enabled":true}""")
        server.seedAccount("fan@example.org", "secret1", "Fan")
        server.seedAccount("friend@example.org", "secret1", "Friend")
        server.seedAccount("artist@example.org", "secret1", "The Artist")
        // The fan is friends with both others; no befriend call links the friend and the artist.
        server.befriend("fan@example.org", "friend@example.org")
        server.befriend("fan@example.org", "artist@example.org")
    }

    @Test
    fun aConversationOpensPagedBackAndReadingItDropsTheBadge() {
        val chat = server.startConversation("fan@example.org", "friend@example.org")
        // Messages 1 to 25, all unread by the fan, so the tab's badge is expected to read 25.
        repeat(25) { server.postMessage(chat, "friend@example.org", "Message ${it + 1}") }
        val main = openMainScreen()
        await { main.messagesBadge() == 25 }

        main.openConversation("Friend")

        // All 25 messages are in the thread's adapter.
        await { main.messageList().adapter?.itemCount == 25 }
        // After the thread has been read, the badge reads 0 once the home tab is shown.
        main.bottomNavigation().selectedItemId = R.id.home
        await { main.messagesBadge() == 0 }
    }

    @Test
    fun aMessageSentIsPostedAndShownInTheThread() {
        val chat = server.startConversation("fan@example.org", "friend@example.org")
        server.postMessage(chat, "friend@example.org", "Are you coming to the gig?")
        val main = openMainScreen()
        main.openConversation("Friend")
        await { main.messageList().findTextView("Are you coming to the gig?") != null }

        main.send("See you there!")

        // messages lists the conversation's texts in order, so the last one is the text just sent.
        await { server.messages(chat).last() == "See you there!" }
        await { main.messageList().findTextView("See you there!") != null }
    }

    @Test
    fun aMessageAnotherMemberSendsArrivesInTheOpenThread() {
        val chat = server.startConversation("fan@example.org", "friend@example.org")
        server.postMessage(chat, "friend@example.org", "Are you coming to the gig?")
        val main = openMainScreen()
        main.openConversation("Friend")
        await { main.messageList().findTextView("Are you coming to the gig?") != null }

        // Posted on the server after the thread opened, so it can only appear by arriving while
        // the thread is open.
        server.postMessage(chat, "friend@example.org", "The doors open at seven")

        await { main.messageList().findTextView("The doors open at seven") != null }
    }

    @Test
    fun aNewConversationStartsWithTheFriendsChosenAndItsFirstMessage() {
        val main = openMainScreen()
        main.selectTab(R.id.messages)
        await { main.findViewById<View>(R.id.floating_button)?.isShown == true }
        main.findViewById<View>(R.id.floating_button)!!.performClick()
        await { main.shownScreen() is ConversationCreateFragment }
        await { main.friendList().findTextView("Friend") != null && main.friendList().findTextView("The Artist") != null }

        // Searching "Art" keeps The Artist and hides Friend, which findTextView then skips because
        // it is not shown.
        main.shownScreen()!!.requireView().findViewById<EditText>(R.id.fm_search_box)!!.setText("Art")
        await { main.friendList().findTextView("The Artist") != null && main.friendList().findTextView("Friend") == null }
        main.friendList().findTextView("The Artist")!!.clickParent()
        main.findViewById<View>(R.id.next_button)!!.performClick()
        await { main.shownScreen() is ChatFragment }
        main.send("Hello from the fan!")

        // The new conversation is the artist's only one, and the fan's list holds exactly that
        // one, so no other conversation was made.
        val started = server.conversationIds("artist@example.org").single()
        await { server.messages(started) == listOf("Hello from the fan!") }
        assertEquals(listOf(started), server.conversationIds("fan@example.org"))
    }

    @Test
    fun aGroupConversationShowsItsMembersAndCanBeLeft() {
        val group = server.startConversation("fan@example.org", "friend@example.org", "artist@example.org")
        server.postMessage(group, "artist@example.org", "Thanks for coming, both of you!")
        val main = openMainScreen()
        // A group's row title joins the other members' display names, "Friend" and "The Artist",
        // with ", ".
        main.openConversation("Friend, The Artist")
        await { main.findViewById<View>(R.id.three_dots_user_profile)?.isShown == true }

        main.findViewById<View>(R.id.three_dots_user_profile)!!.performClick()
        // The menu from the three dots opens in a window of its own, which clickOnScreen searches.
        clickOnScreen(main.getString(R.string.search_members))
        assertEquals(ConversationMembersFragment::class.java, main.shownScreen()?.javaClass)
        val members = main.shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await { members.findTextView("Friend") != null && members.findTextView("The Artist") != null }
        // Back returns to the chat, whose menu is then used again to leave.
        main.onBackPressed()
        idle()

        main.findViewById<View>(R.id.three_dots_user_profile)!!.performClick()
        clickOnScreen(main.getString(R.string.exit_conversation))
        // Leaving the conversation asks for confirmation in a dialog.
        clickOnScreen(main.getString(R.string.exit_conversation_dialog_action))

        await { server.conversationIds("fan@example.org").isEmpty() }
        await { main.shownScreen() is ConversationsFragment }
        // The friend still has the group, so leaving removed only the fan.
        assertEquals(listOf(group), server.conversationIds("friend@example.org"))
    }

    // ---- through the screens ----

    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /**
     * Runs only what is due on the main looper now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until [condition] holds, running the main looper meanwhile. */
    private fun await(condition: () -> Boolean) {
        // A ten-second deadline on the real clock.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(condition())
    }

    /** Signs the fan in and opens the launcher, then the main screen it routes to. */
    private fun openMainScreen(): MainActivity {
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        var main: android.content.Intent? = null
        // nextStartedActivity hands out each intent only once, and await calls the condition again
        // after its loop, so the intent is kept in main once found.
        await { main != null || shadowOf(application).nextStartedActivity.also { main = it } != null }
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, main).setup().get().also { idle() }
    }

    private fun MainActivity.bottomNavigation() = findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!

    /**
     * Reads 0 when the messages tab has no badge or the badge is hidden.
     */
    private fun MainActivity.messagesBadge() = bottomNavigation().getBadge(R.id.messages)?.takeIf { it.isVisible }?.number ?: 0

    private fun MainActivity.selectTab(id: Int) {
        bottomNavigation().selectedItemId = id
        idle()
    }

    /** The fragment the shown tab displays now. */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Opens the messages tab, then the conversation whose row shows [title]. */
    private fun MainActivity.openConversation(title: String) {
        selectTab(R.id.messages)
        // A lambda, so every call reads the list from whichever screen is shown at that moment.
        val list = { shownScreen()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!! }
        await { list().findTextView(title) != null }
        list().findTextView(title)!!.clickParent()
        await { shownScreen() is ChatFragment }
    }

    private fun MainActivity.messageList() = (shownScreen() as ChatFragment).recyclerView!!

    private fun MainActivity.friendList() = (shownScreen() as ConversationCreateFragment).recyclerView!!

    /** Writes [text] in the open conversation's message input and sends it. */
    private fun MainActivity.send(text: String) {
        findViewById<EditText>(R.id.fm_chat_content)!!.setText(text)
        findViewById<View>(R.id.btn_send_container)!!.performClick()
        idle()
    }

    /** Clicks what shows [text] in the topmost window that shows it: the screen, or a popup or dialog over it. */
    private fun clickOnScreen(text: String) {
        // asReversed puts the most recently added window first, so a popup menu or dialog over the
        // screen is searched before the screen.
        val view = { WindowManagerGlobal.getInstance().windowViews.asReversed().firstNotNullOfOrNull { it.findTextView(text) } }
        await { view() != null }
        view()!!.clickParent()
        idle()
    }

    private fun View.clickParent() {
        // first throws when no ancestor has a click listener, so clicking text that nothing
        // handles fails the test.
        generateSequence(this) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    private fun View.findTextView(text: String): TextView? = when {
        // A hidden view and everything below it never match, so rows that are filtered out or
        // covered by another screen are not found.
        !isShown -> null
        this is TextView -> takeIf { it.text.toString() == text }
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }
}
