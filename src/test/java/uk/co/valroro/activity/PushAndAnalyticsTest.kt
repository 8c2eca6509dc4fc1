/*
 * Tests push handling and the analytics batch end to end in Robolectric against StandInBackend.
 * Before each test the shared backend is reset and seeded with configuration, two friends in a
 * news group and a conversation between them, and the fan signs in through the repository. push()
 * gives data to PushDelivery with this device's Firebase token, as the backend would; the tests
 * then check posted notifications, the in-app banner or the screens started. Screens are opened
 * through StartupActivity, whose started intent is then given to MainActivity, the same route a
 * launch or a notification tap takes.
 */
package uk.co.valroro.activity

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.FirebaseMessaging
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
import stubs.fcm.PushDelivery
import uk.co.valroro.DeviceHost
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.messages.ChatFragment
import uk.co.valroro.domain.post.CommentsFragmentV2

/** Push messages, through the Firebase delivery stand-in, and the analytics batch, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
class PushAndAnalyticsTest {

    /**
     * One backend for the whole class, kept in a static getter for JUnit's class rule.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()
    }

    private val application get() = RuntimeEnvironment.getApplication()

    private val component get() = (application as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    @Before
    fun forgetEarlierTests() {
        // Reset comes first so that the seed below replaces, rather than adds to, earlier tests'
        // data.
        backend.server.reset()
        // the device's id, which every real device has: the app registers its push token under it
        android.provider.Settings.Secure.putString(application.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // the push messages' sender, Play services, holds the permission the receiver asks for
        shadowOf(application).grantPermissions(PushDelivery.PERMISSION_SEND)
        // The tests depend on this seed: analytics goes to /analytics with id "cvgnation", the
        // more menu shows the invitation link, and fan and friend share exactly one conversation,
        // which conversationPush finds with single().
        backend.server.loadSeed("""{"configuration": {"friends_messaging_enabled": true, "invitation_link_more_menu_enabled": true,
            "analytics": {"url": "/analytics", "id": "cvgnation"}, "navigation": [{"type": "wall", "title": "News", "wall_id": "news"}]},
          "accounts": [{"email": "fan@example.org", "password": "secret1", "display_name": "Fan"},
            {"email": "friend@example.org", "password": "secret1", "display_name": "Friend"}],
          "groups": [{"group": {"key": "news", "name": "News", "layout": "default", "membership_type": "public", "posting_permission": "everyone"},
            "members": ["fan@example.org", "friend@example.org"]}],
          "friendships": [["fan@example.org", "friend@example.org"]],
          "conversations": [{"members": ["fan@example.org", "friend@example.org"], "messages": [{"author": "friend@example.org", "content": "See you there"}]}]}""")
        // Sign-in happens before every test, so tests that open no screen still receive pushes as
        // a signed-in user.
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
    }

    /**
     * Runs the main looper's due tasks without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to ten seconds of wall time and then asserts the condition, so a timeout fails the
     * test.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // nextStartedActivity hands out each intent only once, so the also keeps it in next; a
        // later poll would see null.
        await { next != null || shadowOf(application).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun openMainScreen(): MainActivity {
        // The launcher intent goes to StartupActivity, which starts MainActivity; that started
        // intent is captured and MainActivity is built from it.
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get().also { idle() }
    }

    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Sends the push message with [data] to this device's token, as the backend does through Firebase. */
    private fun push(vararg data: Pair<String, String>) {
        // The token this device's FirebaseMessaging holds, the one the app registers.
        val token = FirebaseMessaging.getInstance().run { getToken(); token!! }
        // send must report delivery; the idle after it lets the app's handling run before the test
        // checks results.
        assertTrue(PushDelivery.send(application, token, mapOf(*data)))
        idle()
    }

    /**
     * Every notification the app has posted so far, read from the NotificationManager's shadow.
     */
    private fun posted(): List<Notification> = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The data carries a path to the fan's only conversation; single() fails the test if the seed
     * ever gives more than one.
     */
    private fun conversationPush(text: String) = push("message" to text, "data" to """{"path": "/messages/${backend.server.conversationIds("fan@example.org").single()}"}""")

    @Test
    fun signingInRegistersThisDevicesPushTokenWithTheBackend() {
        openMainScreen()
        // Registration must store this device's token with distribution "fcm" and tie it to an
        // account.
        await { backend.server.deviceTokens.any { it.token == FirebaseMessaging.getInstance().token && it.distribution == "fcm" && it.accountId != null } }
    }

    @Test
    fun aPushWithAMessagePostsItsNotificationWhileNoScreenIsShownAndADataOnlyOnePostsNone() {
        // A push with only data and no message posts no notification.
        push("data" to """{"path": "/posts/1"}""")
        assertEquals(0, posted().size)
        conversationPush("Friend: see you there")
        // The push's message becomes the notification's text.
        assertEquals(listOf("Friend: see you there"), posted().map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
    }

    @Test
    fun aPushWhileAScreenIsShownGoesToItsBannerInsteadOfTheShade() {
        val main = openMainScreen()
        conversationPush("Friend: see you there")
        // With MainActivity shown, the message appears in the chat banner and the banner is
        // visible, while nothing is posted to the shade.
        await { main.findViewById<TextView>(R.id.notification_banner_chat_text)?.text?.toString() == "Friend: see you there" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.notification_banner_chat)!!.visibility)
        assertEquals(0, posted().size)
    }

    @Test
    fun anOpenedNotificationGoesThroughStartupToItsConversation() {
        conversationPush("Friend: see you there")
        // Sending the notification's content intent starts StartupActivity rather than the chat
        // directly, as the assertion below requires.
        posted().single().contentIntent.send()
        val startup = nextScreen()
        assertEquals(StartupActivity.EntryPoint::class.java.name, startup.component!!.className)
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, startup).setup()
        // MainActivity, built from the intent StartupActivity started, must end up showing the
        // conversation's ChatFragment.
        val main = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get()
        await { main.shownScreen() is ChatFragment }
    }

    @Test
    fun theMoreMenusImpressionReachesTheAnalyticsUrlInABatchOnceItsDelayHasPassed() {
        // DeviceHost is installed on the application before the main screen opens.
        DeviceHost.install(application)
        openMainScreen().findViewById<View>(R.id.menu)!!.performClick()
        // Ten seconds of looper time pass, yet no batch has reached the backend, so the impression
        // is not sent as soon as it happens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        assertEquals(0, backend.server.analytics.size)
        // the work is enqueued once the event is stored, off the main thread: the clock goes on a second at a time until it runs
        await { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); backend.server.analytics.isNotEmpty() }
        // Exactly one batch must arrive, carrying the app id, the user id and the events.
        val batch = backend.server.analytics.single()
        // the bundled app id and the user's id, as AnalyticsModule's factories give them
        assertEquals(listOf("cvgnation", "${backend.server.accountId("fan@example.org")}"), listOf(batch.get("app_id").asString, batch.get("user_id").asString))
        assertEquals(listOf("invite-link-more-menu-item-impression"), batch.getAsJsonArray("events").map { it.asJsonObject.get("name").asString })
    }

    @Test
    fun anOpenedPostNotificationGoesThroughStartupToThePostsComments() {
        // The post's id goes into the push's path, which must lead through startup to that post's
        // comments.
        val post = backend.server.addPost("friend@example.org", "news", "New single out")
        push("message" to "New post on News", "data" to """{"path": "/posts/$post"}""")
        posted().single().contentIntent.send()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, nextScreen()).setup()
        val main = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()).setup().get()
        await { main.shownScreen() is CommentsFragmentV2 }
    }
}
