/*
 * Base screen for an account wall that reads its launch arguments, connects the wall view model's
 * event streams to navigation, dialogs and an avatar upload loader, and binds two buttons that
 * live in the activity layout. The wall view model is cast to AccountWallViewModel at each use, so
 * a subclass must supply that type or a ClassCastException follows. Avatar changes run as a loop:
 * accountSubject opens the picker, the chosen image is uploaded, uploadProgress drives the loader,
 * and avatarSelected or errors hide it again. onResume reloads the latest account each time the
 * screen becomes active.
 */
package uk.co.valroro.domain.wall.account

import account.wall.AccountWallViewModel
import account.wall.FriendAccountWallViewModel
import account.wall.BadgeDialogs
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.AlertDialogs
import app.feed.WallType
import app.profile.BadgeData
import app.lifecycle.ViewModelScope
import app.lifecycle.subscribe as subscribeFunction
import app.lifecycle.subscribe as subscribeReference
import logging.CrashLogger
import media.ImageFile
import media.pickMultipleImages
import app.nav.AppNavigator
import app.resources.ResourceIds
import app.menu.createFragmentScope as snackbarHost
import app.styling.appComponent
import extensions.onClick as bind
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.feature.webview.WebViewFragment
import uk.co.valroro.view.DiscipleRecyclerView

abstract class AccountWallFragmentV2 : WallFragmentV2() {
    /**
     * Created as a property initializer, so it exists before the fragment starts; in the shown
     * code it is used only for single-image picks.
     */
    private val mediaPicker = pickMultipleImages()

    /**
     * Read once on first access; missing arguments or a missing key give false.
     */
    private val requestFriendshipOnStart:  Boolean by lazy {
        arguments?.getBoolean("REQUEST_FRIENDSHIP_ON_START") ?: false
    }

    /**
     * The string must match a WallType constant name exactly, or valueOf throws
     * IllegalArgumentException; missing arguments or key fall back to ACCOUNT.
     */
    override val wallType: WallType by lazy {
        arguments?.getString("WALL_TYPE")?.let { WallType.valueOf(it)} ?: WallType.ACCOUNT
    }

    override val layoutId: Int
        get() = R.layout.wall_account_fragment_v2
    override val isTopLevel: Boolean
        get() = false

    /**
     * Runs after the base resume on every return to the screen, including the first show.
     */
    override fun onResume() {
        super.onResume()

        (wallViewModel as AccountWallViewModel).reloadLatestAccount()
    }

    @AndroidEntryPoint
    class EntryPoint : AccountWallFragmentHiltBase()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = wallViewModel as AccountWallViewModel
        /**
         * subscribeReference and subscribeFunction are the same function imported under two names,
         * taking a method reference or a lambda; each binding is tied to the VIEW scope and also
         * receives the view model's messagePipe.
         */
        subscribeReference(ViewModelScope.VIEW, viewModel.authorProfileClicks, this::openFollowings, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.authorMessageClicks, this::openFollowers, viewModel.messagePipe)
        subscribeFunction(ViewModelScope.VIEW, viewModel.accountSubject, { openMediaPicker() }, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.customFieldValue, this::openUrlIcon, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.uploadProgress, this::setLoaderProgress, viewModel.messagePipe)
        subscribeFunction(ViewModelScope.VIEW, viewModel.avatarSelected, { hideLoader() }, viewModel.messagePipe)
        subscribeFunction(ViewModelScope.VIEW, viewModel.errors, { showLoadError() }, viewModel.messagePipe)
        subscribeFunction(ViewModelScope.VIEW, viewModel.errors, { showLoadError() }, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.conversation, this::openConversation, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.customFieldEntry, this::openMembersDirectory, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.valueSubject, this::showToast, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.nameSubject, this::showNotificationsDialog, viewModel.messagePipe)
        subscribeFunction(ViewModelScope.VIEW, viewModel.userIdSubject, { openAppSettings() }, viewModel.messagePipe)
        subscribeReference(ViewModelScope.VIEW, viewModel.badgeSelected, this::showBadgeDialog, viewModel.messagePipe)
        (activity?.findViewById<View>(R.id.settings_button))?.let{
            bind(it) {
                openSettingsScreen2()
            }
        }
        (activity?.findViewById<View>(R.id.edit_profile_button))?.let{
            bind(it) {
                // The field and value lists are read at click time, so the editor opens with the
                // view model's current data.
                showCustomFieldsEditor(viewModel.customUserFieldsOrEmpty, viewModel.customValuesOrEmpty)
            }
        }
        /**
         * Sends only when the argument is true and the view model is the friend variant; this runs
         * on every view creation while the argument stays set.
         */
        if(isRequestFriendshipOnStart()){
            if(viewModel is FriendAccountWallViewModel){
                viewModel.sendFriendRequest()
            }
        }
    }

    fun isRequestFriendshipOnStart() = requestFriendshipOnStart

    private fun openMediaPicker() {
        mediaPicker.pickSingle { media ->
            val viewModel = wallViewModel as AccountWallViewModel
            // The application context is passed so the upload does not hold on to the activity.
            viewModel.uploadAvatar(ImageFile(media.uri), requireActivity().applicationContext)
        }
    }

    private fun openConversation(conversation: Conversation){
        val navigator = AppNavigator.create(requireActivity())
        navigator.openConversation(conversation.id.toLong())
    }

    private fun showCustomFieldsEditor(fields: ArrayList<CustomUserField>, values: ArrayList<CustomValue>) {
        val navigator = AppNavigator.create(requireActivity())
        navigator.openEditAccount(values, fields)
    }

    /**
     * The pair's first item is parsed as a numeric member id, so a non-numeric value throws
     * NumberFormatException; the second item is passed through unchanged.
     */
    private fun openFollowers(memberId: Pair<String, String>) {
        AppNavigator.create(requireActivity()).openFriendsPager(memberId.first.toLong(), memberId.second, FriendsListType.FOLLOWERS)
    }

    private fun openFollowings(memberId: Pair<String, String>) {
        AppNavigator.create(requireActivity()).openFriendsPager(memberId.first.toLong(), memberId.second, FriendsListType.FOLLOWING)
    }

    /**
     * Null or empty ids are ignored; otherwise the id is parsed as a Long, so "42" opens post 42
     * with the flag false, and non-numeric text throws.
     */
    override fun onPostChange(postId: String?) {
        super.onPostChange(postId)
        postId?.let {
            if(it.isNotEmpty()){
                navigationHandler.openPost(it.toLong(), false)
            }
        }
    }

    private fun openAppSettings(){
        AppNavigator.create(requireActivity()).openAppSettingsScreen()
    }

    // Applies the selected field and value as a filter, then shows the members directory.
    private fun openMembersDirectory(member: Pair<String, String>){
        // The subscription is kept in trash; navigation happens only after setFieldValue succeeds,
        // and a failure is logged instead of navigating.
        trash.add(filtersDataSource.setFieldValue(member.first, member.second)
            .subscribe({ AppNavigator.create(requireActivity()).openMembersDirectory() }, { CrashLogger.logException(it) }))
    }

    private fun openSettingsScreen2(){
        AppNavigator.create(requireActivity()).openSettings()
    }


    private fun openUrlIcon(url: String){
        AppNavigator.create(requireActivity()).openWebView(WebViewFragment.Args(url = url))
    }

    /**
     * Resets the loader exactly as hideLoader does, then shows a fixed long toast.
     */
    private fun showLoadError(){
        requireView().requireViewById<RelativeLayout>(ResourceIds.upload_loader).visibility = View.GONE
        requireView().requireViewById<CircleProgressBar>(ResourceIds.upload_progress_bar).progress = 0
        Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show()

    }

    private fun hideLoader(){
        requireView().requireViewById<RelativeLayout>(ResourceIds.upload_loader).visibility = View.GONE
        requireView().requireViewById<CircleProgressBar>(ResourceIds.upload_progress_bar).progress = 0
    }

    /**
     * Zero or negative progress hides the loader and positive shows it; for example 35 makes it
     * visible with the bar at 35, while 0 hides it with the bar at 0.
     */
    private fun setLoaderProgress(progress: Int){
        requireView().requireViewById<RelativeLayout>(ResourceIds.upload_loader).visibility = if(progress > 0) View.VISIBLE else View.GONE
        requireView().requireViewById<CircleProgressBar>(ResourceIds.upload_progress_bar).progress = progress
    }

    private fun showBadgeDialog(badge: BadgeData) {
        // Scrolls the wall to the top before the badge dialog appears.
        requireView().requireViewById<DiscipleRecyclerView>(ResourceIds.wall_recycler_view).scrollToPosition(0)
        BadgeDialogs.createBadgeDialog(this, badge).show()
    }

    private fun showNotificationsDialog(displayName: String){
        // displayName is inserted into the message text; only the positive button navigates, using
        // the notification-settings action from the navigation graph.
        AlertDialogs.show(requireActivity(),
            getString(R.string.fm_enable_notifications_dialog_title),
            getString(R.string.fm_enable_notifications_dialog, displayName),
            getString(R.string.enable),
            negativeText = getString(R.string.cancel_button),
            positiveListener = { _, _ ->
                findNavController().navigate(R.id.action_to_notification_settings)
            })
    }

    private fun showToast(msg: String){
        // The host call can return null, in which case no message is shown; the text is shown as
        // HTML using the app component's post_tint and post_background colours.
        snackbarHost()?.showHtmlMessage(requireView(),
            msg,
            requireActivity().appComponent().getColor("post_tint"),
            requireActivity().appComponent().getColor("post_background")
            )
    }

}
