/*
 * Holds only the activity, so instances are cheap, and create and from just build a new one.
 * Activity screens go through start, some by class name through screen so no class reference is
 * needed. Graph screens go through navigate, which uses the controller of the shown tab, or the
 * activity's nav host when there are no tabs. Several methods are aliases of others, and a few
 * screens are reached as deep links through app.nav.DeepLinkHandler instead of by destination.
 * Most destination arguments are Bundles whose keys must match what the opened screen reads.
 */
package app.nav

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import pushnotify.DeepLinkHandler
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.groupInfo.GroupInfoFragment
import uk.co.valroro.domain.search.SearchArticlesFragment
import uk.co.valroro.domain.search.SearchMembersFragment
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.activity.PasswordresetActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.INavigationHandler
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment
import uk.co.valroro.feature.webview.WebViewFragment
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.domain.account.EditAccountActivity
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragment

/**
 * Opens the app's screens from the given activity: whole screens as activities, the rest as
 * destinations of the navigation graph that the activity hosts.
 */
class AppNavigator(private val activity: FragmentActivity) : INavigationHandler {

    /** Starts the app again from its launcher screen, clearing every screen open now. */
    fun restartToStartup() {
        // With no launcher activity the intent is null, nothing starts and the current activity
        // stays open.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before the launcher
        // screen starts, so back then leaves the app.
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    /**
     * Started on top of the current activity, with no flags or extras.
     */
    fun openWelcomeImage() = start(Intent(activity, WelcomeImageActivity.EntryPoint::class.java))

    /** Startup's legal screen leads on to login; one opened over another screen just closes. */
    fun openTermsPolicy(
        initializationType: TermsPolicyActivity.LegalType,
        legal: LegalDto?,
        finishCurrentActivity: Boolean = false,
        isSingleUpdate: Boolean = false,
        invokedFromActivityMethod: Boolean = false
    ) {
        // startup is true only when both flags are clear. For example, isSingleUpdate true with
        // invokedFromActivityMethod false gives false, so the legal screen just closes instead of
        // leading on to login.
        openLegalDocument(initializationType, legal, startup = !invokedFromActivityMethod && !isSingleUpdate)
        // Finished after the legal screen is started, so the legal screen takes this activity's
        // place on the back stack.
        if (finishCurrentActivity) activity.finish()
    }

    /**
     * The agree button is always offered, whichever path opened the screen.
     */
    fun openLegalDocument(type: TermsPolicyActivity.LegalType, legal: LegalDto?, startup: Boolean) =
        start(Intent(activity, TermsPolicyActivity::class.java)
            .putExtras(TermsPolicyActivity.buildArgs(type, legal, startup, showAgreeButton = true)))

    /**
     * Opens one of two activities chosen by useMagicLink; both branches return Unit.
     */
    fun openEmailLoginOrRegister(useMagicLink: Boolean) =
        if (useMagicLink) start(Intent(activity, MagicLinkEmailActivity::class.java))
        else start(Intent(activity, RegisterUserActivity.EntryPoint::class.java))

    /**
     * The email may be null. It goes in the extras that PasswordresetActivity.createArguments
     * builds, so the keys stay that class's own.
     */
    fun openForgotPassword(email: String?) =
        start(Intent(activity, PasswordresetActivity::class.java).putExtras(PasswordresetActivity.createArguments(email)))

    /**
     * As with openForgotPassword, the extras come from the target class's own createArguments.
     */
    fun openMagicLinkCode(email: String) =
        start(Intent(activity, MagicLinkCodeActivity::class.java).putExtras(MagicLinkCodeActivity.createArguments(email)))

    /** Opens the main screen over a cleared task, handing it the deep link to run. */
    fun openMain(deepLink: DeepLinkArguments?) =
        start(DeepLinkHandler(DeepLinkArgumentsFactory()).putArguments(screen("uk.co.valroro.activity.MainActivity\$EntryPoint"), deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))

    /**
     * Started by class name, so a renamed or missing MusicPlayerActivity fails only at run time,
     * when startActivity throws ActivityNotFoundException.
     */
    fun openMusicPlayer() = start(screen("uk.co.valroro.domain.music.player.MusicPlayerActivity\$EntryPoint"))

    /**
     * Opened with no arguments.
     */
    fun openSearch() = navigate(R.id.searchFragment)

    /**
     * WebViewFragment.create turns args into the destination's Bundle.
     */
    fun openWebView(args: WebViewFragment.Args) = navigate(R.id.webViewFragment, WebViewFragment.create(args))

    /** The member's wall, with the badge [badgeId] shown when the member has it. */
    override fun startFriendAccountActivity(id: Long?, clearBackStack: Boolean, badgeId: String?) =
        navigate(R.id.accountWallFragment, WallFragmentV2.friendArgs(id.toString(), false, badgeId))

    /**
     * Part of INavigationHandler, for callers that hold only that interface; like the other graph
     * screens here, it opens in the shown tab.
     */
    override fun startMusicPagerActivity() = navigate(R.id.musicPagerFragment)

    /**
     * Same destination as a friend's wall; the two differ only in the arguments accountArgs
     * writes.
     */
    override fun startAccountActivity() = navigate(R.id.accountWallFragment, WallFragmentV2.accountArgs())

    /** The album's track list, with the ALBUM argument MusicTrackFragment.createArguments writes. */
    fun openMusicTrack(album: MusicAlbum) = navigate(R.id.musicTrackFragment, Bundle().apply { putParcelable("ALBUM", album) })

    /**
     * Every graph screen opens through here. A destination id the current graph does not know
     * makes NavController throw IllegalArgumentException, and null args opens the destination with
     * its defaults.
     */
    private fun navigate(destination: Int, args: Bundle? = null) = navController().navigate(destination, args)

    /**
     * The shown tab's navigation: each bottom tab has a NavHostFragment of its own, the shown one being the primary
     * navigation fragment; a screen without tabs has the one of its container.
     */
    private fun navController() = (activity.supportFragmentManager.primaryNavigationFragment as? NavHostFragment)?.navController
        ?: activity.findNavController(R.id.nav_host_fragment)

    /** Screens that come into the build with their own issue are started by class name. */
    private fun screen(className: String) = Intent().setClassName(activity, className)

    /**
     * Starts on the given activity, so the new screen joins that activity's task unless the
     * intent's flags say otherwise.
     */
    private fun start(intent: Intent) = activity.startActivity(intent)

    /** An archive folder by its section tag and/or id, or the offline downloads folder; origin says where it was opened from. */
    fun openArchiveFolder(tag: String?, folderId: Long, isOfflineFolder: Boolean = false, origin: String? = null) =
        navigate(R.id.archiveFolderFragment, ArchiveFolderFragment.createArguments(tag = tag, folderId = folderId, isOfflineFolder = isOfflineFolder, originSection = origin))

    /** The music player on the given track, with the extras MusicPlayerActivity reads. */
    fun openMusicTrackPlayer(albumTrack: MusicAlbumTrack, stopOnHide: Boolean = false) =
        start(screen("uk.co.valroro.domain.music.player.MusicPlayerActivity\$EntryPoint")
            .putExtra("ALBUM_TRACK", albumTrack)
            .putExtra("stopOnHide", stopOnHide))

    /** The article screen, with the plain ARTICLE_ID / SHOW_COMMENTS_BAR arguments ArticleFragment falls back to. */
    fun openArticle(id: Long, isShowCommentsBar: Boolean, shareTitle: String, fullUrl: String?) =
        navigate(R.id.articleFragment, Bundle().apply {
            // Bundle keys must match the reader's exactly; a key that is missing reads back as the
            // type's default, 0 or false, with no error.
            putLong("ARTICLE_ID", id)
            putBoolean("SHOW_COMMENTS_BAR", isShowCommentsBar)
        })

    /** An article's comments, as a deep link to the article with its comments opens them; [shareTitle] names it. */
    fun openArticleComments(articleId: Long, shareTitle: String) = app.nav.DeepLinkHandler.create(activity).openArticle(articleId, false)

    /** Hands the URL to whichever app on the device handles it. */
    fun openExternalUrl(url: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** Implemented by the application's component, as DiscipleEntryPoints lists it; nothing asks the component for anything through it. */
    interface Dependencies

    /**
     * create and from are JvmStatic so Java callers can reach them without going through
     * Companion.
     */
    companion object {

        /**
         * The navigator keeps a reference to the activity, so holding it past the activity's life
         * keeps the activity in memory.
         */
        @JvmStatic
        fun create(activity: FragmentActivity): AppNavigator = AppNavigator(activity)

        /**
         * Another name for create; each call builds a new navigator.
         */
        @JvmStatic
        fun from(activity: FragmentActivity): AppNavigator = create(activity)
    }

    /** A conversation, under the name given for its title. */
    fun openChat(conversationId: Long, conversationName: String?) =
        navigate(R.id.chatFragment, uk.co.valroro.domain.messages.ChatFragment.newArguments(conversationId, conversationName))

    /** The members of a group conversation. */
    fun openChatMembers(members: List<uk.co.valroro.disciple.core.kernel.model.entity.Friend>) =
        navigate(R.id.conversationMembersFragment, uk.co.valroro.domain.messages.ConversationMembersFragment.createArguments(members))

    /** The new-conversation screen, revealed from the given point. */
    fun openNewConversation(args: uk.co.valroro.fragment.CircularRevealFragment.Args) =
        navigate(R.id.conversationCreateFragment, uk.co.valroro.fragment.CircularRevealFragment.createArguments(args))

    /** The system's notification settings for this app. */
    fun openNotificationSettings() =
        start(Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.packageName))

    /**
     * Opened with no arguments, in the shown tab's graph.
     */
    fun openInviteFriends() = navigate(R.id.inviteFragment)

    /** Selects the home tab of the main screen's bottom navigation, which shows its wall. */
    fun selectHomeTab() {
        // On a screen without bottom navigation the view is not found and nothing happens. Setting
        // selectedItemId acts like a tap and runs the view's selection listener.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.selectedItemId = R.id.home
    }

    /** The wall of the group with this key. */
    fun reopenGroup(groupKey: String?) = navigate(R.id.groupWallFragment, WallFragmentV2.feedArgs(groupKey))

    /** The group's immersive wall, with the key that WallPagerImmersiveFragment.createArgs writes, until it is built. */
    fun openWallImmersive(groupKey: String?) =
        navigate(R.id.wallPagerImmersiveFragment, Bundle().apply { putString("ARG_GROUP_KEY", groupKey) })

    /** An archive folder by its section tag, its id (-1 for none), or both. */
    fun openArchiveFolder(
        tag: String?,
        folderId: Long = -1L,
        isOfflineFolder: Boolean = false,
        isRootFolder: Boolean = false,
        origin: String? = null
    ) = navigate(
        R.id.archiveFolderFragment,
        ArchiveFolderFragment.createArguments(tag, folderId, isOfflineFolder, isRootFolder, originSection = origin)
    )

    /** The post with its comments, as a deep link to it opens it. */
    fun openPost(postId: Long, fromPush: Boolean) = app.nav.DeepLinkHandler.create(activity).openPost(postId.toString(), fromPush)

    /**
     * The group's info screen, as its wall asks for it: [isFromPost] is set when the viewer is a member and opened it from
     * the wall, which then stays below it; otherwise the info replaces the wall of a group the viewer is not in, with a
     * close button.
     */
    fun openGroup(group: Group, isFromPost: Boolean) =
        navigate(R.id.groupInfoFragment, GroupInfoFragment.createArguments(group, useCloseButton = !isFromPost))

    /** The wall of the group (or hashtag) with this key. */
    fun openGroup(groupKey: String?) = reopenGroup(groupKey)

    /** Leaves the screen on show for the one below it. */
    fun navigateUp() = navController().navigateUp()

    /** The search of members, run for [query]; [sessionId] ties it to the search it was opened from. */
    fun openSearchMembers(query: String?, sessionId: String) =
        navigate(R.id.searchMembersFragment, SearchMembersFragment.newInstance(query, sessionId))

    /** The search of articles, run for [query]; [sessionId] ties it to the search it was opened from. */
    fun openSearchArticles(query: String?, sessionId: String) =
        navigate(R.id.searchArticlesFragment, SearchArticlesFragment.newInstance(query, sessionId))

    /**
     * Alias of openWallImmersive.
     */
    fun openImmersiveWall(groupKey: String) = openWallImmersive(groupKey)

    /**
     * Alias of openInviteFriends.
     */
    fun openInvite() = openInviteFriends()

    /** The group's members, or the group's pending membership requests when [requests] is set. */
    fun openMembers(groupKey: String, requests: Boolean) =
        navigate(R.id.membersFragment, Bundle().apply {
            putString("ARG_ID", groupKey)
            // The list type travels as its ordinal, so the reader maps it back by position in
            // ListType, and reordering that enum changes which list a saved Bundle opens.
            putInt("ARG_TYPE", (if (requests) MembersFragment.ListType.REQUESTS else MembersFragment.ListType.GROUP).ordinal)
        })

    /**
     * Opened with no arguments.
     */
    fun openMembersDirectory() = navigate(R.id.membersDirectoryFragment)

    /**
     * Opened with no arguments.
     */
    fun openSettings() = navigate(R.id.userSettingsFragment)

    /** Leaves the screen on show, as the back button does. */
    fun navigateBack() {
        // navigateUp returns false when the graph has nothing below the current screen, and the
        // activity is then finished, as the back button would do.
        if (!navController().navigateUp()) activity.finish()
    }
    /** The post with its comments; [isComment] tells that a comment is to be written, which the comments screen offers. */
    fun openPostComments(postId: Long, isComment: Boolean) = openPost(postId, false)

    /** One image in the image viewer, with the key ImageViewActivity.buildVersionArgs writes, until it is built. */
    fun openImageViewer(versions: uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2) =
        start(screen("uk.co.valroro.domain.image.ImageViewActivity").putExtra("imageVersions2", versions))

    /** The wall of the hashtag's group. */
    fun openTag(tag: String) =
        navigate(R.id.groupWallFragment, WallFragmentV2.groupFeedArgs(Group.createHashTagGroup(tag)))

    /** The images from the given position, with the keys ImageViewActivity.buildArgs writes, until it is built. */
    fun openImageGallery(urls: ArrayList<String>, index: Int) =
        start(screen("uk.co.valroro.domain.image.ImageViewActivity")
            .putStringArrayListExtra("url", urls)
            .putExtra("index", index)
            .putExtra("SHOW_CLOSE_BUTTON", true))

    /** The liked post [postId]; the tree holds no list of likers, so the post itself is opened. */
    fun openLikes(postId: String, subtitle: String) = postId.toLongOrNull()?.let { openPost(it, false) }

    /** The member's own wall when [userId] is the signed-in [currentUserId], else that member's wall. */
    fun openAccountOrFriend(userId: Long, currentUserId: Long?) =
        if (userId == currentUserId) startAccountActivity() else startFriendAccountActivity(userId, false, null)

    /** The video player, with the keys PostVideoPlayerFragment.createArguments writes, until it is built. */
    fun openVideoPlayer(videoId: String, postId: String, isLiked: Boolean) =
        navigate(R.id.postVideoPlayerFragment, Bundle().apply {
            putString("videoId", videoId)
            putString("postId", postId)
            putBoolean("liked", isLiked)
        })

    /** The event's detail screen, with the key EventViewFragment.newInstance writes. */
    fun openEventView(eventId: String) =
        navigate(R.id.eventViewFragment, uk.co.valroro.domain.events.EventViewFragment.newInstance(eventId))

    /** The members going to the event, under the given title. */
    fun openEventMembers(eventId: String, title: String) =
        navigate(R.id.membersFragment, Bundle().apply {
            // Uses MembersFragment's own key constants, so these keys follow that class.
            putString(MembersFragment.ARG_ID, eventId)
            // As in openMembers, the list type is sent as the ordinal of EVENT.
            putInt(MembersFragment.ARG_TYPE, MembersFragment.ListType.EVENT.ordinal)
            // The title shown over the list; openMembers sets none.
            putString(MembersFragment.ARG_SECTION_TITLE, title)
        })

    /** The images from the given position; [showCloseButton] tells the viewer whether to offer its close button. */
    fun openImageGallery(urls: ArrayList<String>, index: Int, showCloseButton: Boolean) =
        start(screen("uk.co.valroro.domain.image.ImageViewActivity")
            .putStringArrayListExtra("url", urls)
            .putExtra("index", index)
            .putExtra("SHOW_CLOSE_BUTTON", showCloseButton))

    /** The conversation with this id. */
    fun openConversation(conversationId: Long) = openChat(conversationId, null)

    /** The signed-in member's custom profile fields, to edit. */
    fun openEditAccount(values: ArrayList<CustomValue>, fields: ArrayList<CustomUserField>) =
        start(Intent(activity, EditAccountActivity.EntryPoint::class.java).putExtras(EditAccountActivity.createArguments(values, fields)))

    /** The member's followers and followed members, opened on [tab]. */
    fun openFriendsPager(userId: Long, username: String?, tab: FriendsListType) =
        navigate(R.id.friendsPagerFragment, FriendsPagerFragment.createArguments(userId, username, tab))

    /** After a member is blocked: leaves their screen, as nothing of theirs is to be shown any more. */
    fun openAppSettingsScreen() = navigateBack()
}
