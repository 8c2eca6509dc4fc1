/*
 * Shows a menu screen with a background image, an optional invite button and a list of sections,
 * and sends a tapped section to its destination. Sections flow from the view model's LiveData into
 * NavigationDrawerAdapter; a tap resets that section's unread count and then goes to openSection.
 * openSection picks AppNavigator, the NavController or the deep-link executor based on the section
 * type. The view model is created lazily from injected fields, so it is first touched in
 * onViewCreated or onStart, after injection. Errors from the view model appear as long toasts.
 */
package uk.co.valroro.fragment

import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.list.NavigationDrawerAdapter
import app.menu.BaseFragment
import app.menu.MoreMenuViewModel
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import app.navigation.navigateSafely
import app.styling.appComponent
import app.theme.ColorRole
import app.ui.window.BaseViewModelFactory as ViewModelFactory

import actionbar.ActionBarSettings

import app.compat.ColorCompat

import app.decoration.createDivider

import javax.inject.Provider

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.feature.account.ui.checkEmailConfirmedInFragment
import uk.co.valroro.feature.webview.WebViewFragment
import uk.co.valroro.actionbar.LeftIconMode
import navigation.NavigationAction

abstract class MenuFragment : BaseFragment() {

    /**
     * The provider is only called when the fragment's ViewModelStore has no MoreMenuViewModel yet,
     * so later calls to get return the same instance across view recreation.
     */
    @Inject lateinit var viewModelProvider: Provider<MoreMenuViewModel>
    @Inject lateinit var deepLinkExecutor: DeepLinkExecutor
    @Inject lateinit var appRepository: AppRepository
    @Inject lateinit var deepLinkArgumentsFactory: DeepLinkArgumentsFactory
    /**
     * Used only by the support section, where it is substituted into the FAQ URL string resource.
     */
    @Inject lateinit var serverUrl: String

    /**
     * Lazy so the injected viewModelProvider is read on first use rather than while the fragment
     * is constructed, before injection has run.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(viewModelProvider::get)
        ).get<MoreMenuViewModel>()
    }
    private val viewModel get() = viewModelLazy.value


    /**
     * Runs on every start, not just the first, so notifications are refreshed and the menu view is
     * tracked each time the screen becomes visible again.
     */
    override fun onStart() {
        super.onStart()

        viewModel.refreshUserNotifications()
        viewModel.trackSeenOnMoreMenu()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One navigator per view creation, bound to the hosting activity and shared by the invite
        // button and section clicks.
        val navigator = AppNavigator.create(requireActivity())

        setupNavDrawerBackground(view)
        setupInviteButton(view, navigator)
        setupSectionList(view, navigator)

        // Bound to viewLifecycleOwner so no toast is raised after the view is destroyed, and a
        // recreated view does not stack duplicate observers.
        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun createLayoutConfig(): ActionBarSettings {
        return ActionBarSettings.createDefault(false)
    }

    override fun isToolbarScrollEnabled(): Boolean {
        return false
    }

    private fun setupNavDrawerBackground(view: View) {
        val navDrawerBackground: ImageView =
            view.findViewById(R.id.nav_drawer_background)!!
        val drawable =
            ColorCompat.drawable(requireView().context, R.drawable.ref_menu_activity_background)

        // If the background resource resolves to a plain colour, the colour drawable named
        // "post_background" from the app component is shown instead; any other drawable is decoded
        // as a downsampled bitmap.
        if (drawable is ColorDrawable) {
            navDrawerBackground.setImageDrawable(appComponent().getColorDrawable("post_background"))
        } else {
            loadBackground(
                navDrawerBackground,
                R.drawable.ref_menu_activity_background
            )
        }
    }

    private fun setupInviteButton(view: View, appNav: AppNavigator) {
        val button: ViewGroup = view.findViewById(R.id.invite_button)!!
        button.setOnClickListener {
            viewModel.trackInviteLinkOpened()
            appNav.openInviteFriends()
        }
        // The feature flag is read once per view creation, so a later change to it only takes
        // effect when the view is rebuilt.
        button.visibility =
            if (appRepository.appFeatures().invitationLinkMoreMenuEnabled()) View.VISIBLE else View.GONE
    }

    private fun setupSectionList(view: View, appNav: AppNavigator) {
        val listView = view.findViewById<RecyclerView>(R.id.nav_listview)!!

        // The unread count is reset before navigating, so the badge is cleared even if the
        // destination does nothing.
        val adapter = NavigationDrawerAdapter { dto ->
            viewModel.resetUnreadCount(dto)
            openSection(appNav, dto)
        }
        listView.run {
            layoutManager = LinearLayoutManager(context)
            val menuItemDecoration = createDivider(
                context,
                ColorRole.POST_DETAIL.colorInt(context)
            )
            addItemDecoration(menuItemDecoration)
            this.adapter = adapter
        }

        // Each emission replaces the whole list; submitList diffs it against the current items.
        viewModel.sections.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    // Decodes the background downsampled by the configured sample size
    private fun loadBackground(backgroundView: ImageView, drawableId: Int) {
        val options = BitmapFactory.Options()
        val resources = backgroundView.resources
        // For example, a sample size of 4 decodes at a quarter of the width and height, about one
        // sixteenth of the pixels; values below 1 behave as 1.
        options.inSampleSize = resources.getInteger(R.integer.backgrounds_sample_size)
        val bitmap = BitmapFactory.decodeResource(resources, drawableId, options)
        backgroundView.setImageBitmap(bitmap)
    }

    /**
     * Returns a lambda rather than acting directly, and the NavController, handler and navigator
     * are resolved only when it is invoked with a URL.
     */
    private fun createDeepLinkHandler(
        fragment: Fragment,
        deepLinkExecutor: DeepLinkExecutor
    ): (url: String) -> Unit = { url ->
        val navController = fragment.findNavController()
        val activity = fragment.requireActivity()
        val arguments = deepLinkArgumentsFactory.create(url)
        val deepLinkHandler = DeepLinkHandler.Factory.create(
            context = activity,
            navController = navController
        )
        val localAppNavigator = AppNavigator.create(activity)
        val navigationAction = NavigationAction(deepLinkHandler, localAppNavigator)
        deepLinkExecutor.execute(navigationAction, false, arguments)
    }

    private fun openSection(
        appNavigator: AppNavigator,
        section: SectionDto
    ) {

        // Section types not matched below fall into the empty else branch and the tap does nothing
        // beyond the earlier unread reset.
        when (section.type) {
            SectionDto.SectionType.home -> appNavigator.selectHomeTab()
            SectionDto.SectionType.wall, SectionDto.SectionType.fanwall -> {
                appNavigator.reopenGroup(section.wallId)
            }
            SectionDto.SectionType.onefeed -> {
                // The onefeed destination is a synthetic public group in which the user is a
                // member and onefeed is set, opened with a back icon.
                val arguments =
                    WallFragmentV2.groupFeedArgs(
                        Group(
                            membershipType = MembershipType.PUBLIC,
                            membershipStatus = UserMembership.MEMBER,
                            onefeed = true
                        ),
                        LeftIconMode.BACK
                    )
                findNavController().navigateSafely(
                    resId = R.id.action_to_group,
                    args = arguments
                )
            }
            SectionDto.SectionType.immersive_wall -> appNavigator.openWallImmersive(section.wallId)
            SectionDto.SectionType.live -> findNavController().navigateSafely(
                R.id.action_to_viewLiveStreamFragment
            )
            SectionDto.SectionType.events -> findNavController().navigateSafely(
                R.id.action_to_events
            )
            SectionDto.SectionType.music -> appNavigator.startMusicPagerActivity()
            SectionDto.SectionType.friends -> {
                // Navigation to messages happens only when the email check returns true; otherwise
                // the method returns without navigating.
                if (!checkEmailConfirmedInFragment()) return
                findNavController().navigateSafely(
                    R.id.navigation_messages
                )
            }
            // A null folderId is passed on as -1L.
            SectionDto.SectionType.archive -> appNavigator.openArchiveFolder(
                section.archiveFolderId,
                section.folderId ?: -1L,
                false,
                true
            )
            SectionDto.SectionType.merchandise -> {
                // The store URL wins when it is neither null nor empty. For example, with storeUrl
                // "" and section.url "s", the result is "s"; with both missing, an empty URL is
                // opened.
                val url = appRepository.storeUrl().takeIf { !it.isNullOrEmpty() } ?: section.url ?: ""
                appNavigator.openWebView(WebViewFragment.Args(url = url))
            }
            SectionDto.SectionType.support -> {
                val url = getString(R.string.faqs_remote_url, serverUrl)
                appNavigator.openWebView(WebViewFragment.Args(url = url))
            }
            SectionDto.SectionType.web -> {
                appNavigator.openWebView(
                    WebViewFragment.Args(
                        url = section.url ?: ""
                    )
                )
            }
            SectionDto.SectionType.deeplink -> {

                // A deeplink section with a null link is ignored.
                section.link?.let { link ->
                    val deepLinkHandler = createDeepLinkHandler(
                        this,
                        deepLinkExecutor
                    )
                    deepLinkHandler(link)
                }
            }
            else -> {

            }
        }
    }

    @AndroidEntryPoint
    class EntryPoint : Hilt_MenuFragment_EntryPoint()

}
