/*
 * Shows one group's details, member cards and a single membership button, and lets the user join,
 * request to join, cancel a request or leave. onCreateView reads the group, key and close flag
 * from the arguments, binds the views and observes the view model; each result updates the shared
 * `group` field and redraws through bindGroupInfo. onStart asks the view model to load the group,
 * and button handlers show a loading state before calling it, so results arrive only through the
 * observers. Member-card and profile events run FiltersStore calls whose subscriptions live in a
 * CompositeDisposable cleared with the view.
 */
package uk.co.valroro.domain.groupInfo

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import app.menu.BaseFragment
import di.AppConnectivityError
import dialogs.DialogFactory
import app.core.data.observeEvent as observeEvents
import app.members.filters.FiltersStore
import groupinfo.GroupInfoViewModel
import javax.inject.Provider
import logging.CrashLogger as ErrorLog
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import io.reactivex.disposables.CompositeDisposable
import app.styling.styleAttrs
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.wall2.OpenMembersData
import javax.inject.Inject
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.localizedValue
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.widgets.wall.members.MembersCardWidget
import java.io.IOException

abstract class GroupInfoFragment : BaseFragment() {

    @Inject
    lateinit var viewModelProvider: Provider<GroupInfoViewModel>

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var appConnectivityError: AppConnectivityError

    @Inject
    lateinit var filtersDataSource: FiltersStore

    /**
     * Current group; the groupInfo and joinedGroup observers replace it, and other observers
     * change its membershipStatus in place before redrawing.
     */
    private var group: Group? = null

    /**
     * Used by onStart to load the group only when no group (or no key on it) came from the
     * arguments.
     */
    private var groupKey: String? = null

    @Inject
    lateinit var navigationHandler: AppNavigator

    private lateinit var groupInfoButtonJoin: View
    private lateinit var groupInfoButtonLeave: View
    private lateinit var groupInfoButtonCancel: View
    private lateinit var groupInfoButtonRequestJoin: View
    private lateinit var groupInfoButtonLoading: View
    private lateinit var progressBar: View
    private lateinit var contentContainer: View
    private lateinit var extraInfoView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var groupMembers: MembersCardWidget
    private lateinit var groupNewMembers: MembersCardWidget
    private lateinit var groupAdmins: MembersCardWidget
    /**
     * Set after leaving a non-secret group; onBackPressed reads it to leave two screens at once.
     */
    private var leavePending = false
    private var useCloseButton = true

    /**
     * Created on first access in onCreateView; ViewModelProvider keeps one instance per fragment,
     * so the injected provider is asked for a new one only when none exists.
     */
    private val viewModel: GroupInfoViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(GroupInfoViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    /**
     * Until a group is known the title is an empty string.
     */
    override fun createLayoutConfig(): ActionBarSettings = ActionBarSettings.createTitledMode(
        title = group?.name.orEmpty(),
        close = useCloseButton,
    )

    override fun getSpanCount(): Int = 8

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_group_info, container, false)

        // From API 33 the class-typed getParcelable overload is used; older versions use the
        // untyped call.
        group = arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable(ARG_GROUP, Group::class.java)
            } else {
                it.getParcelable(ARG_GROUP)
            }
        }
        groupKey = arguments?.getString(ARG_GROUP_KEY)
        // getBoolean returns false for a missing key, so the `true` fallback applies only when
        // there are no arguments at all.
        useCloseButton = arguments?.getBoolean(ARG_USE_CLOSE_BUTTON) ?: true

        // Each `!!` throws if the layout lacks that id, so the layout and these ids must change
        // together.
        groupInfoButtonJoin = view.findViewById(R.id.group_info_button_join)!!
        groupInfoButtonRequestJoin = view.findViewById(R.id.group_info_button_request_to_join)!!
        groupInfoButtonCancel = view.findViewById(R.id.group_info_button_cancel)!!
        groupInfoButtonLeave = view.findViewById(R.id.group_info_button_leave)!!
        groupInfoButtonLoading = view.findViewById(R.id.group_info_button_loading)!!

        progressBar = view.findViewById(R.id.info_progress_bar)!!
        contentContainer = view.findViewById(R.id.info_content_container)!!

        extraInfoView = view.findViewById(R.id.group_info_extra_info)!!
        descriptionView = view.findViewById(R.id.group_description)!!
        groupAdmins = view.findViewById(R.id.groupAdmins)!!
        groupNewMembers = view.findViewById(R.id.groupNewMembers)!!
        groupMembers = view.findViewById(R.id.groupMembers)!!

        groupInfoButtonCancel.setOnClickListener { onCancelClicked(it) }
        groupInfoButtonRequestJoin.setOnClickListener { onRequestJoinClicked(it) }
        groupInfoButtonJoin.setOnClickListener { onJoinClicked(it) }
        groupInfoButtonLeave.setOnClickListener { onLeaveClicked(it) }
        groupAdmins.setTitleTextColor(styleAttrs().colorFor("post_text"))
        groupAdmins.setSeeAllTextColor(styleAttrs().colorFor("post_tint"))
        groupAdmins.setUsernameColor(styleAttrs().colorFor("post_detail"))
        groupNewMembers.setTitleTextColor(styleAttrs().colorFor("post_text"))
        groupNewMembers.setSeeAllTextColor(styleAttrs().colorFor("post_tint"))
        groupNewMembers.setUsernameColor(styleAttrs().colorFor("post_detail"))
        groupMembers.setTitleTextColor(styleAttrs().colorFor("post_text"))
        groupMembers.setSeeAllTextColor(styleAttrs().colorFor("post_tint"))
        groupMembers.setUsernameColor(styleAttrs().colorFor("post_detail"))

        // A null group is ignored, leaving the progress bar or the last bound group on screen.
        viewModel.groupInfo.observe(viewLifecycleOwner) { group ->
            if (group != null) {
                this.group = group
                bindGroupInfo()
            }
        }
        // For a SECRET group the fragment goes to the home tab instead of redrawing; otherwise the
        // status becomes NOT_MEMBER, bindGroupInfo shows a join or request button, and a later
        // back press leaves two screens.
        viewModel.leftGroup.observe(viewLifecycleOwner) {
            val myGroup = group

            if (myGroup?.membershipType == MembershipType.SECRET) {
                navigationHandler.selectHomeTab()
            } else {
                group?.membershipStatus = UserMembership.NOT_MEMBER
                bindGroupInfo()
                leavePending = true
            }
        }
        // A PRIVATE group only moves to REQUESTED, which shows the cancel button; any other type
        // becomes MEMBER, and the screen navigates up and then opens the group itself.
        viewModel.joinedGroup.observe(viewLifecycleOwner) { group ->
            if (group != null) {
                this.group = group

                if (group.membershipType == MembershipType.PRIVATE) {
                    group.membershipStatus = UserMembership.REQUESTED
                    bindGroupInfo()
                } else {
                    group.membershipStatus = UserMembership.MEMBER
                    bindGroupInfo()

                    navigationHandler.navigateUp();
                    navigationHandler.openGroup(group.key);
                }
            }
        }
        viewModel.cancelledMembershipKey.observe(viewLifecycleOwner) {
            group?.membershipStatus = UserMembership.NOT_MEMBER
            bindGroupInfo()
        }
        // bindGroupInfo runs even on failure so the progress bar is hidden and any known group is
        // shown.
        viewModel.loadFailed.observe(viewLifecycleOwner) {
            appConnectivityError.report(IOException())
            bindGroupInfo()
        }
        // The member cards stay as the layout defines them until their first page arrives, then
        // become visible.
        viewModel.adminsPage.observe(viewLifecycleOwner) {
            groupAdmins.visibility = View.VISIBLE
            groupAdmins.bind(viewLifecycleOwner, it)
        }
        viewModel.newMembersPage.observe(viewLifecycleOwner) {
            groupNewMembers.visibility = View.VISIBLE
            groupNewMembers.bind(viewLifecycleOwner, it)
        }
        viewModel.membersPage.observe(viewLifecycleOwner) {
            groupMembers.visibility = View.VISIBLE
            groupMembers.bind(viewLifecycleOwner, it)
        }
        viewModel.profileEvents.observeEvents(viewLifecycleOwner) {
            reloadGroup()
        }
        viewModel.memberProfileEvents.observeEvents(viewLifecycleOwner) {
            loadMembers(it)
        }
        viewModel.avatarEvents.observeEvents(viewLifecycleOwner) {
            // The `!!` throws if there is no current user instance.
            navigationHandler.openAccountOrFriend(it.toLong(), accountRepository.latestUserInstance()!!.id.toLong())
        }

        if (group != null) {
            bindGroupInfo()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // loadGroup returns Unit, which is non-null, so the groupKey fallback runs only when group
        // or its key is null; for example, with no group argument but a key argument, the key is
        // loaded.
        group?.key?.let { viewModel.loadGroup(it) }
            ?: groupKey?.let { viewModel.loadGroup(it) }
    }

    override fun onBackPressed(): Boolean {
        // Consumes the back press only after a leave that left the user NOT_MEMBER; two navigateUp
        // calls drop this screen and the one below it.
        if (leavePending) {
            if (group?.membershipStatus == UserMembership.NOT_MEMBER) {
                navigationHandler.navigateUp()
                navigationHandler.navigateUp()
                return true
            }
        }
        return super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the subscriptions but keeps the container usable, so a recreated view
        // can add new ones.
        disposables.clear()
    }

    private fun reloadGroup() {
        // Sets the group-admin filter for this group, and on success opens the members directory;
        // errors are only logged.
        group?.key?.let {
            val subscription = filtersDataSource.setGroupAdmin(it)
                .subscribe(
                    { onLeaveRetry() },
                    { e -> ErrorLog.logException(e) }
                )

            disposables.add(subscription)
        }
    }

    // region View Bindings

    private fun bindGroupInfo() {
        // With no group, the buttons stay as they are, but the progress bar is still swapped for
        // the content.
        group?.also { group ->
            setDescription(group.description)
            // A missing membership type is shown as PUBLIC.
            bindExtraInfo(group.membershipType ?: MembershipType.PUBLIC)

            when (group.membershipStatus) {
                UserMembership.MEMBER -> {
                    // For a MANDATORY group showLeaveButton is skipped, so the buttons keep
                    // whatever visibility they already had.
                    if (group.membershipType != MembershipType.MANDATORY) {
                        showLeaveButton()
                    }
                }
                UserMembership.NOT_MEMBER -> {
                    // Only PUBLIC groups can be joined directly; every other type, including null,
                    // gets the request button.
                    when (group.membershipType) {
                        MembershipType.PUBLIC -> showJoinButton()
                        else -> showRequestJoinButton()
                    }
                }
                UserMembership.REQUESTED -> {
                    showCancelButton()
                }
                // An unknown status leaves the buttons unchanged.
                null -> Unit
            }
        }

        applyScrollConfig()

        progressBar.visibility = View.GONE
        contentContainer.visibility = View.VISIBLE
    }

    /**
     * Every show method calls this first, so at most one membership button is visible after it.
     */
    private fun hideAllButtons() {
        groupInfoButtonLeave.visibility = View.GONE
        groupInfoButtonCancel.visibility = View.GONE
        groupInfoButtonRequestJoin.visibility = View.GONE
        groupInfoButtonJoin.visibility = View.GONE
        groupInfoButtonLoading.visibility = View.GONE
    }

    private fun showRequestJoinButton() {
        hideAllButtons()
        groupInfoButtonRequestJoin.visibility = View.VISIBLE
    }

    private fun showLoading() {
        // When offline the current button stays visible and no loading indicator appears, though
        // the handler still calls the view model.
        if (ConnectivityChecker.isConnected(requireActivity())) {
            hideAllButtons()
            groupInfoButtonLoading.visibility = View.VISIBLE
        }
    }

    private fun showJoinButton() {
        hideAllButtons()
        groupInfoButtonJoin.visibility = View.VISIBLE
    }

    private fun showLeaveButton() {
        hideAllButtons()
        groupInfoButtonLeave.visibility = View.VISIBLE
    }

    private fun showCancelButton() {
        hideAllButtons()
        groupInfoButtonCancel.visibility = View.VISIBLE
    }

    private fun bindExtraInfo(membershipType: MembershipType) {
        // The localized type name is inserted into the membership_type_group format string, for
        // example PRIVATE's name becomes its argument.
        val text = membershipType.let {
            getString(
                R.string.membership_type_group,
                getString(it.localizedValue())
            )
        }
        extraInfoView.text = text
        extraInfoView.visibility = View.VISIBLE
    }

    private fun setDescription(description: String?) {
        descriptionView.text = description
    }

    // endregion

    // region Button Events

    private fun onCancelClicked(view: View) {
        showLoading()

        // The `!!` throws if the group or its key is null; the button only appears after a group
        // was bound.
        val groupKey = group?.key!!
        viewModel.cancelMembershipRequest(groupKey)
    }

    /**
     * Requesting and joining both call joinGroup; the joinedGroup observer decides from the
     * group's type whether the result is REQUESTED or MEMBER.
     */
    private fun onRequestJoinClicked(view: View) {
        showLoading()

        val groupKey = group?.key!!
        viewModel.joinGroup(groupKey)
    }

    private fun onJoinClicked(view: View) {
        showLoading()

        val groupKey = group?.key!!
        viewModel.joinGroup(groupKey)
    }

    private fun onLeaveClicked(view: View) {
        // Leaving needs a confirmation dialog, unlike the other buttons.
        showLeaveGroupWarning()
    }

    private fun onJoinRetry() {
        navigationHandler.openMembersDirectory()
    }

    private fun onLeaveRetry() {
        navigationHandler.openMembersDirectory()
    }

    // endregion

    // region Dialogs

    private fun showLeaveGroupWarning() {
        // Without a key the problem is recorded through captureException and no dialog is shown.
        val groupKey = group?.key

        if (groupKey == null) {
            GroupInfoFragment::class.captureException(
                IllegalStateException("Trying to leave a group, but group key was null.")
            )
            return
        }

        DialogFactory.create(this, "GroupInfoFragment#showLeaveGroupWarning") { builder ->
            builder.message(getString(R.string.leave_group_dialog_warning))
            builder.positiveButton(getString(R.string.ok_button))
            builder.negativeButton(getString(R.string.cancel_button))
            // The loading state and the leave call happen only when the user confirms; cancelling
            // leaves the screen unchanged.
            builder.onConfirm {
                showLoading()
                viewModel.leaveGroup(groupKey)
            }
        }.show()
    }

    // endregion

    // region Observers

    private fun loadMembers(listData: OpenMembersData) {

        group?.key?.let {

            // A GROUP_NEW list sets the new-to-group filter; any other list type selects the whole
            // group, and on success both open the members directory.
            val newMembersCall = if (listData.type == MembersFragment.ListType.GROUP_NEW) {
                filtersDataSource.setNewToGroup(it)
            }
            else {
                filtersDataSource.selectGroup(it)
            }

            val subscription = newMembersCall.subscribe(
                { onJoinRetry() }, { e -> ErrorLog.logException(e) }
            )

            // Held until onDestroyView so the subscription is disposed with the view.
            disposables.add(subscription)
        }
    }

    // endregion

    companion object {

        private const val ARG_GROUP = "ARG_GROUP"
        private const val ARG_GROUP_KEY = "ARG_GROUP_KEY"
        private const val ARG_USE_CLOSE_BUTTON = "ARG_USE_CLOSE_BUTTON"

        /**
         * Only the group and the close flag are stored; the key is taken from the group in
         * onStart.
         */
        fun createArguments(group: Group, useCloseButton: Boolean): Bundle {
            val args = Bundle()
            args.putParcelable(ARG_GROUP, group)
            args.putBoolean(ARG_USE_CLOSE_BUTTON, useCloseButton)
            return args
        }
    }

    class EntryPoint : GroupInfoFragmentBase()
}
