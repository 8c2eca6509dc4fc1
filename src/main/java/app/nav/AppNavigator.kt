package app.nav

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import pushnotify.DeepLinkHandler
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.INavigationHandler
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.webview.WebViewFragment

/**
 * Opens the app's screens from the given activity: whole screens as activities, the rest as
 * destinations of the navigation graph that the activity hosts.
 */
class AppNavigator(private val activity: FragmentActivity) : INavigationHandler {

    /** Starts the app again from its launcher screen, clearing every screen open now. */
    fun restartToStartup() {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    fun openWelcomeImage() = start(Intent(activity, WelcomeImageActivity.EntryPoint::class.java))

    /** Startup's legal screen leads on to login; one opened over another screen just closes. */
    fun openTermsPolicy(
        initializationType: TermsPolicyActivity.LegalType,
        legal: LegalDto?,
        finishCurrentActivity: Boolean = false,
        isSingleUpdate: Boolean = false,
        invokedFromActivityMethod: Boolean = false
    ) {
        openLegalDocument(initializationType, legal, startup = !invokedFromActivityMethod && !isSingleUpdate)
        if (finishCurrentActivity) activity.finish()
    }

    fun openLegalDocument(type: TermsPolicyActivity.LegalType, legal: LegalDto?, startup: Boolean) =
        start(Intent(activity, TermsPolicyActivity::class.java)
            .putExtras(TermsPolicyActivity.buildArgs(type, legal, startup, showAgreeButton = true)))

    fun openEmailLoginOrRegister(useMagicLink: Boolean) =
        if (useMagicLink) start(Intent(activity, MagicLinkEmailActivity::class.java))
        else start(Intent(activity, RegisterUserActivity.EntryPoint::class.java))

    fun openForgotPassword(email: String?) =
        start(screen("uk.co.valroro.activity.PasswordresetActivity").putExtra("preloadedEmail", email))

    fun openMagicLinkCode(email: String) =
        start(Intent(activity, MagicLinkCodeActivity::class.java).putExtras(MagicLinkCodeActivity.createArguments(email)))

    /** Opens the main screen over a cleared task, handing it the deep link to run. */
    fun openMain(deepLink: DeepLinkArguments?) =
        start(DeepLinkHandler(DeepLinkArgumentsFactory()).putArguments(screen("uk.co.valroro.activity.MainActivity\$EntryPoint"), deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))

    fun openMusicPlayer() = start(screen("uk.co.valroro.domain.music.player.MusicPlayerActivity\$EntryPoint"))

    fun openSearch() = navigate(R.id.searchFragment)

    fun openWebView(args: WebViewFragment.Args) = navigate(R.id.webViewFragment, WebViewFragment.create(args))

    /** The friend's wall, with the keys that WallFragmentV2.friendArgs writes, until the wall is built. */
    override fun startFriendAccountActivity(id: Long?, clearBackStack: Boolean, badgeId: String?) =
        navigate(R.id.accountWallFragment, Bundle().apply {
            putString("WALL_TYPE", "FRIEND")
            putString("USER_ID", id?.toString())
            putString("BADGE_KEY", badgeId)
        })

    override fun startMusicPagerActivity() = navigate(R.id.musicPagerFragment)

    override fun startAccountActivity() = navigate(R.id.accountWallFragment)

    private fun navigate(destination: Int, args: Bundle? = null) =
        activity.findNavController(R.id.nav_host_fragment).navigate(destination, args)

    /** Screens that come into the build with their own issue are started by class name. */
    private fun screen(className: String) = Intent().setClassName(activity, className)

    private fun start(intent: Intent) = activity.startActivity(intent)

    companion object {

        @JvmStatic
        fun create(activity: FragmentActivity): AppNavigator = AppNavigator(activity)

        @JvmStatic
        fun from(activity: FragmentActivity): AppNavigator = create(activity)
    }

    /** The post with its comments, as a deep link to it opens it. */
    fun openPost(postId: Long, fromPush: Boolean) = app.nav.DeepLinkHandler.create(activity).openPost(postId.toString(), fromPush)

    /** The group's wall; [isFromPost] tells that the group was picked from one of its posts. */
    fun openGroup(group: Group, isFromPost: Boolean) =
        navigate(R.id.groupWallFragment, WallFragmentV2.groupFeedArgs(group, LeftIconMode.BACK, isTopLevel = false))

    fun openImmersiveWall(groupKey: String) =
        navigate(R.id.immersiveWallFragment, Bundle().apply { putString("ARG_GROUP_KEY", groupKey) })

    fun openInvite() = navigate(R.id.inviteFragment)

    /** The group's members, or the group's pending membership requests when [requests] is set. */
    fun openMembers(groupKey: String, requests: Boolean) =
        navigate(R.id.membersFragment, Bundle().apply {
            putString("ARG_ID", groupKey)
            putInt("ARG_TYPE", (if (requests) MembersFragment.ListType.REQUESTS else MembersFragment.ListType.GROUP).ordinal)
        })

    fun openMembersDirectory() = navigate(R.id.membersDirectoryFragment)

    fun openSettings() = navigate(R.id.userSettingsFragment)
}
