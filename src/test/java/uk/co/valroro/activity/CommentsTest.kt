package uk.co.valroro.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import uk.co.valroro.StandInBackend
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.post.CommentsFragmentV2
import uk.co.valroro.feature.paywall.ui.PaywallActivity

/** A post's comments, from a wall post and from a deep link, against the backend stand-in, the S3 stand-in (whose upload credentials every comment asks for) and the PubNub stand-in (an uploaded image's comment listens on its channel; PubNub's SDK ends the JVM when it cannot subscribe). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
class CommentsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withPubNub = true, withS3 = true, withGiphy = true)
    }

    /**
     * Clears the backend's and Giphy's data so each test sees only the seed it loads.
     */
    @Before
    fun forgetEarlierTests() {
        backend.server.reset()
        backend.giphy!!.reset()
    }

    /**
     * Read on each use, so it is the component of the Application Robolectric created for the
     * current test.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent

    /**
     * Runs every task already due on the paused main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s of wall time. The shadow removes each started activity as it is read,
     * so every intent is returned once; null on timeout.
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
     * The condition is checked once more after the loop, so a timeout fails the assertion on the
     * state at the deadline.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Signs fan@example.org (with [fanExtra]) in, with the News wall whose post [postExtra] has the friend's comment and the artist's reply to it. */
    private fun openMainScreen(postExtra: String = "", fanExtra: String = ""): MainActivity {
        // fanExtra and postExtra are spliced after an object's last field, so they must start with
        // a comma, as the callers' do.
        backend.server.loadSeed("""{"configuration": {"threaded_comments_enabled": true, "email_confirmation_enabled": true, "gif_upload_enabled": true, "sticker_packs_enabled": true, "hashtags": {"enabled": true}, "navigation": [{"type": "wall", "title": "News", "wall_id": "news"}]},
          "accounts": [{"email": "fan@example.org", "password": "secret1", "display_name": "Fan" $fanExtra},
            {"email": "friend@example.org", "password": "secret1", "display_name": "Friend"},
            {"email": "artist@example.org", "password": "secret1", "display_name": "The Artist"}],
          "groups": [{"group": {"key": "news", "name": "News", "layout": "default", "membership_type": "public", "posting_permission": "everyone"},
            "members": ["fan@example.org", "friend@example.org", "artist@example.org"]}],
          "posts": [{"author": "artist@example.org", "wall": "news", "content": "New single out on Friday! #newmusic" $postExtra,
            "comments": [{"author": "friend@example.org", "content": "Pre-saved it", "replies": [{"author": "artist@example.org", "content": "Thanks!"}]}]}],
          "sticker_packs": [{"title": "Tour", "status": "free", "stickers": ["guitar", "drums"]}],
          "link_previews": [{"url": "https://example.org/tour", "title": "The summer tour"}]}""")
        // blockingGet waits for the login to finish before any activity starts.
        component.accountRepository.login("fan@example.org", "secret1").blockingGet()
        val application = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartupActivity.EntryPoint::class.java, application.packageManager.getLaunchIntentForPackage(application.packageName)).setup()
        // Fails with a null pointer if startup starts no activity within 10 s.
        return Robolectric.buildActivity(MainActivity.EntryPoint::class.java, nextScreen()!!).setup().get().also { idle() }
    }

    /**
     * The activity's primary navigation fragment is the host, and its own primary child is the
     * destination on screen.
     */
    private fun MainActivity.shownScreen(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Opens the News wall's post's comments with its comment button. */
    private fun MainActivity.openComments(): CommentsFragmentV2 {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.menu
        idle()
        // The menu list fills in asynchronously, so the row is awaited before it is clicked.
        findViewById<RecyclerView>(R.id.nav_listview)!!.let { menu -> await { menu.rowWith("News") != null }; menu.rowWith("News")!!.performClick() }
        await { findViewById<View>(R.id.comment_button)?.isShown == true }
        findViewById<View>(R.id.comment_button)!!.performClick()
        // Waiting for the first seeded comment means callers can act on rows at once.
        await { shownScreen() is CommentsFragmentV2 && comments().shows("Pre-saved it") }
        return shownScreen() as CommentsFragmentV2
    }

    private fun MainActivity.comments() = findViewById<RecyclerView>(R.id.commentsList)!!

    /**
     * Only attached children are searched, so a row scrolled out of view is not found.
     */
    private fun RecyclerView.rowWith(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findTextView(text) != null }

    private fun RecyclerView.shows(text: String) = rowWith(text) != null

    /** Whether a comment shows its picture (an image or a GIF; [R.id.comment_sticker_image] for a sticker). */
    private fun RecyclerView.showsMedia(id: Int = R.id.widget_media_image) = (0 until childCount).any { getChildAt(it).findViewById<View>(id)?.isShown == true }

    /**
     * Depth-first search for a TextView whose whole text equals text; the first match wins.
     */
    private fun View.findTextView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }

    /** Types [text] into the comment bar and sends it. */
    private fun MainActivity.send(text: String) {
        findViewById<EditText>(R.id.add_comment_comment_text)!!.setText(text)
        // Lets work posted by the text change run before the click.
        idle()
        findViewById<View>(R.id.add_comment_send_button)!!.performClick()
    }

    /** Picks [title] from the three-dots menu of the comment that shows [text]. */
    private fun MainActivity.commentMenu(text: String, title: String) {
        comments().rowWith(text)!!.findViewById<View>(R.id.comment_three_dots_menu)!!.performClick()
        idle()
        // The three-dots click has just shown this menu, so the latest popup is it.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // first throws NoSuchElementException if no item has that title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // The listener is called directly rather than clicking a row of the popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    @Test
    fun aWallPostsCommentButtonOpensItsThreadWhoseRepliesLoadUnderTheirComment() {
        val main = openMainScreen()
        main.openComments()
        // Replies stay hidden until the comment's view-replies control is clicked.
        assertTrue(!main.comments().shows("Thanks!"))
        main.comments().rowWith("Pre-saved it")!!.findViewById<View>(R.id.comment_view_replies)!!.performClick()
        await { main.comments().shows("Thanks!") }
    }

    @Test
    fun aDeepLinkToAReplyOpensItsPostsThreadWithTheReplyShown() {
        val main = openMainScreen()
        val postId = backend.server.postIds("news").single()
        app.nav.DeepLinkHandler.create(main).openComment(postId.toString(), backend.server.commentId("Thanks!").toString(), false)
        await { main.shownScreen() is CommentsFragmentV2 && main.comments().shows("Pre-saved it") && main.comments().shows("Thanks!") }
    }

    @Test
    fun aPostLinkWhoseIdIsNotANumberNamesNoPostRatherThanFailing() {
        // Parses a post link whose last segment is not a number; the cast throws if the params are
        // not Post params.
        val params = uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory().create("/posts/soundcheck", false).params
        assertNull((params as uk.co.valroro.disciple.core.deeplink.DeepLinkParams.Post).id)
    }

    @Test
    fun aCommentAndAReplyArePostedAndShown() {
        val main = openMainScreen()
        main.openComments()
        main.send("Me too")
        // Waits both for the row and for the comment stored on the post.
        await { main.comments().shows("Me too") && "Me too" in backend.server.comments(backend.server.postIds("news").single()) }

        main.comments().rowWith("Pre-saved it")!!.findViewById<View>(R.id.comment_reply)!!.performClick()
        idle()
        main.send("Friday at noon?")
        await { main.comments().shows("Friday at noon?") }
        // The reply is stored as a reply to the comment whose reply button was clicked.
        assertEquals(backend.server.commentId("Pre-saved it"), backend.server.replyTo(backend.server.commentId("Friday at noon?")))
    }

    @Test
    fun ownCommentsAreEditedAndDeletedOthersAreReportedAndCommentsAreLikedAndUnliked() {
        val main = openMainScreen()
        main.openComments()
        main.send("Me too")
        await { main.comments().shows("Me too") }

        // Choosing Edit loads the comment into the bar, so the next send replaces its text.
        main.commentMenu("Me too", main.getString(R.string.edit_comment))
        main.send("Me too, twice")
        await { main.comments().shows("Me too, twice") }
        assertTrue("Me too" !in backend.server.comments(backend.server.postIds("news").single()))

        main.commentMenu("Me too, twice", main.getString(R.string.delete_comment))
        // After the delete only the two seeded comments remain, in order.
        await { !main.comments().shows("Me too, twice") && backend.server.comments(backend.server.postIds("news").single()) == listOf("Pre-saved it", "Thanks!") }

        main.commentMenu("Pre-saved it", main.getString(R.string.report_comment))
        // Report opens an AlertDialog; the reason goes into its first EditText.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.window!!.decorView.findEditText()!!.setText("Spam")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // commentReports pairs each report with its reason, which is second.
        await { backend.server.commentReports().map { it.second } == listOf("Spam") }

        // The id is taken before liking, since the row is found again after each change.
        val liked = backend.server.commentId("Pre-saved it")!!
        main.comments().rowWith("Pre-saved it")!!.findViewById<View>(R.id.comment_like_comment_button)!!.performClick()
        await { backend.server.commentLiked(liked, "fan@example.org") && main.comments().rowWith("Pre-saved it")!!.findViewById<TextView>(R.id.comment_likes_count)!!.let { it.isShown && it.text == "1" } }
        main.comments().rowWith("Pre-saved it")!!.findViewById<View>(R.id.comment_like_comment_button)!!.performClick()
        await { !backend.server.commentLiked(liked, "fan@example.org") }
    }

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /**
     * Depth-first, the view itself included; returns the first view of type.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private fun View.findEditText(): EditText? = when (this) {
        is EditText -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findEditText() }
        else -> null
    }

    @Test
    fun anImagePickedForACommentIsUploadedToS3AndShownWithIt() {
        // Grants media read access ahead of time, as a device user would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        // An 8×8 PNG in a temp file serves as the picked picture.
        val picture = java.io.File.createTempFile("pic", ".png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        val main = openMainScreen()
        main.openComments()
        main.findViewById<View>(R.id.add_comment_image_button)!!.performClick()
        idle()
        val picker = shadowOf(main).nextStartedActivityForResult
        // The picker is a chooser whose inner intent is asserted to be GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
        idle()
        main.send("Look")
        await { main.comments().rowWith("Look")?.findViewById<View>(R.id.widget_media_image)?.isShown == true }
        // single() requires exactly one object in the bucket, and the comment's image URL must end
        // with its key.
        val key = backend.s3!!.keys("cvgnation-uploads").single()
        assertTrue(backend.server.commentImages(backend.server.commentId("Look")!!).single().endsWith(key))
    }

    @Test
    fun aStickerPickedFromItsPackIsPostedAsAComment() {
        val main = openMainScreen()
        main.openComments()
        main.findViewById<View>(R.id.add_comment_sticker_button)!!.performClick()
        val picker = main.findViewById<View>(R.id.add_comment_sticker_picker)!!
        await { picker.find<sticker.StickerView>() != null }
        picker.find<sticker.StickerView>()!!.performClick()
        // A sticker comment has empty text, so commentId("") finds it.
        await { backend.server.commentId("")?.let { backend.server.commentSticker(it) } != null && main.comments().showsMedia(R.id.comment_sticker_image) }
    }

    @Test
    fun aGifChosenInTheGifPickerIsPostedAsAComment() {
        // Added before the screen opens, so the trending list shows exactly this one GIF.
        val gif = backend.giphy!!.addGif("Dance")
        val main = openMainScreen()
        main.openComments()
        main.findViewById<View>(R.id.add_comment_gif_button)!!.performClick()
        idle()
        val forGif = shadowOf(main).nextStartedActivityForResult
        val gifs = Robolectric.buildActivity(uk.co.valroro.domain.giphy.GiphyActivity::class.java, forGif.intent).setup().get()
        val trending = gifs.findViewById<RecyclerView>(R.id.recycler)!!
        await { trending.childCount == 1 }
        // Clicks the row's image view if it has one, otherwise the row itself.
        trending.getChildAt(0).let { it.find<android.widget.ImageView>() ?: it }.performClick()
        val forDetail = shadowOf(gifs).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(uk.co.valroro.domain.giphy.GiphyDetailActivity::class.java, forDetail.intent).setup().get()
        detail.findViewById<View>(R.id.next_button)!!.performClick()
        // Built activities do not pass results to each other, so each result is handed back by
        // hand, the innermost first.
        shadowOf(gifs).receiveResult(forDetail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        shadowOf(main).receiveResult(forGif.intent, shadowOf(gifs).resultCode, shadowOf(gifs).resultIntent)
        idle()
        main.findViewById<View>(R.id.add_comment_send_button)!!.performClick()
        await { backend.server.commentId("")?.let { backend.server.commentGifs(it) } == listOf(backend.giphy!!.gifUrl(gif)) && main.comments().showsMedia() }
    }

    @Test
    fun aTypedWebAddressShowsItsPreviewCardAndGoesWithTheCommentAndNotWithTheNextOne() {
        val main = openMainScreen()
        main.openComments()
        // The comment is later looked up by this same text, trailing space included.
        main.findViewById<EditText>(R.id.add_comment_comment_text)!!.setText("See https://example.org/tour ")
        await { main.findViewById<View>(R.id.add_comment_link_preview)!!.findTextView("The summer tour")?.isShown == true }
        main.findViewById<View>(R.id.add_comment_send_button)!!.performClick()
        // ?: 0 gives commentLink an id while the comment is not stored yet.
        await { backend.server.commentLink(backend.server.commentId("See https://example.org/tour ") ?: 0) == "https://example.org/tour" }
        // The preview card is cleared once the comment is sent.
        await { main.findViewById<View>(R.id.add_comment_link_preview)!!.findTextView("The summer tour")?.isShown != true }
        main.send("Plain one")
        await { backend.server.commentId("Plain one") != null }
        // The next comment carries no link, so the preview did not stay attached.
        assertNull(backend.server.commentLink(backend.server.commentId("Plain one")!!))
    }

    @Test
    fun aMemberAndAHashtagPickedFromTheSuggestionsGoIntoTheComment() {
        val main = openMainScreen()
        main.openComments()
        val text = main.findViewById<EditText>(R.id.add_comment_comment_text)!!
        text.setText("Hi @Fri")
        // The cursor is put at the end, after the partly typed mention.
        text.setSelection(text.length())
        await { main.findViewById<View>(R.id.atmention_chooser)!!.findTextView("Friend")?.isShown == true }
        // Climbs from the matching TextView to the first ancestor with a click listener, the
        // suggestion's row; first throws if there is none.
        main.findViewById<View>(R.id.atmention_chooser)!!.findTextView("Friend")!!.let { row -> generateSequence<View>(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick() }
        idle()
        text.append(" #newm")
        await { main.findViewById<View>(R.id.atmention_chooser)!!.findTextView("#newmusic")?.isShown == true }
        main.findViewById<View>(R.id.atmention_chooser)!!.findTextView("#newmusic")!!.let { row -> generateSequence<View>(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick() }
        idle()
        main.findViewById<View>(R.id.add_comment_send_button)!!.performClick()
        // Picking the suggestions completes the fragments to the member's name and the full
        // hashtag.
        await { backend.server.comments(backend.server.postIds("news").single()).any { it.startsWith("Hi @Friend") && "#newmusic" in it } }
        val comment = backend.server.comments(backend.server.postIds("news").single()).first { it.startsWith("Hi @Friend") }
        // Mentions are stored as account ids, and only the friend is mentioned.
        assertEquals(listOf(backend.server.accountId("friend@example.org")), backend.server.commentMentions(backend.server.commentId(comment)!!))
    }

    @Test
    fun aMemberWhoseEmailIsNotConfirmedIsAskedToConfirmItAndTheCommentIsNotSent() {
        // The account is seeded as unconfirmed, with confirmation required.
        val main = openMainScreen(fanExtra = """, "email_confirmed": false, "fields": {"email_confirmation_required": true}""")
        main.openComments()
        main.send("Hello")
        // The prompt is a fragment tagged EmailConfirmationFragment in the screen's child fragment
        // manager.
        await { main.shownScreen()!!.childFragmentManager.findFragmentByTag("EmailConfirmationFragment")?.isAdded == true }
        // The server still holds only the seeded comments.
        assertEquals(listOf("Pre-saved it", "Thanks!"), backend.server.comments(backend.server.postIds("news").single()))
    }

    @Test
    fun aSubscriberOnlyPostSendsTheCommenterToThePaywall() {
        // The restriction is spliced into the post, which makes it subscriber-only.
        val main = openMainScreen(""", "subscription_plan_restrictions": [{"subscription": {"name": "premium"}}]""")
        main.openComments()
        main.send("Let me in")
        // Sending starts the paywall instead of posting, and nothing is stored.
        assertEquals(PaywallActivity.EntryPoint::class.java.name, nextScreen()!!.component!!.className)
        assertEquals(listOf("Pre-saved it", "Thanks!"), backend.server.comments(backend.server.postIds("news").single()))
    }
}
