/*
 * Turns launch arguments from a Bundle into one of three wall view models: group feed (also used
 * for scheduled), the user's account wall, or a friend's wall. createWallViewModel reads the
 * group, keys and action-bar settings from the bundle. It builds one message pipe, request trash
 * and WallPostPresenter, then creates every card sub-view-model around a WallListenerWrapper on
 * that presenter. It then picks the final view model by wall type. Card callbacks reach the
 * presenter through the wrapper, which reroutes only one of them.
 */
package app.feed

import account.wall.AccountWallViewModel
import account.wall.FriendAccountWallViewModel
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.wall.model.EditPostData
import app.wall.model.VideoOpenData
import author.AuthorViewModel
import relay.ActionRelay
import profile.ProfileRequest
import app.feed2.WallPostPresenter
import java.util.ArrayList
import avatar.AvatarWidgetViewModel
import button.ButtonWidgetVM
import button.ButtonData
import menu.CommentMenu
import menu.CommentMenuItem
import poll.PollViewModel
import link.LinkViewModel
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.messages.InternalMessagePipe
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.trash.RequestTrashImpl
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.feature.analytics.FeedType
import wall.WallFeedController
import wall.WallWidgetVM

/**
 * The constructor dependencies are shared by every wall built here. accountRepository is read only
 * for ACCOUNT walls, while postsRepository goes both to the presenter and to each feed view model.
 */
class WallViewModelFactory(
	private val application: Application,
	private val accountRepository: AccountRepository,
	private val postsRepository: PostsRepositoryV2
) {

	/**
	 * Adapts WallPostPresenter to WallFeedController by forwarding every call unchanged. The only
	 * exception is onImageClicked, which reroutes subscriber-only posts to the comments flow.
	 */
	private class WallListenerWrapper(private val presenter: WallPostPresenter) : WallFeedController {
		/**
		 * A post that is missing or not flagged subscriberOnly falls through to the presenter. The
		 * rerouted case calls this wrapper's own onCommentsRequested, which forwards to the
		 * presenter in turn, so both paths end at the same presenter.
		 */
		override fun onImageClicked(wallWidgetVM: WallWidgetVM, allImages: List<PostMedia>, postImageLink: PostImageLink, selectedPos: Int) {
			// Subscriber-only posts are not opened in the image viewer
			if (wallWidgetVM.getPost()?.subscriberOnly == true) {
				onCommentsRequested(wallWidgetVM)
			} else {
				presenter.onImageClicked(wallWidgetVM, allImages, postImageLink, selectedPos)
			}
		}

		/**
		 * Each stream getter returns whatever relay or LiveData the presenter returns at call
		 * time, so anything observing the wrapper observes the presenter's streams.
		 */
		override fun getPostImageLiveData(): LiveData<PostImageLink> = presenter.getPostImageLiveData()

		override fun getPostIdStream(): ActionRelay<Long> = presenter.getPostIdStream()

		override fun getPostStream(): ActionRelay<WallPost> = presenter.getPostStream()

		override fun getGroupNameStream(): ActionRelay<String> = presenter.getGroupNameStream()

		override fun refresh(wallWidgetVM: WallWidgetVM) = presenter.refresh(wallWidgetVM)

		override fun onFocusChanged(wallWidgetVM: WallWidgetVM, isFocused: Boolean) = presenter.onFocusChanged(wallWidgetVM, isFocused)

		override fun getTitleStream(): ActionRelay<String> = presenter.getTitleStream()

		override fun onHashTagClicked(wallWidgetVM: WallWidgetVM, hashTag: String) = presenter.onHashTagClicked(wallWidgetVM, hashTag)

		override fun bindButtonWidget(avatarWidgetVm: AvatarWidgetViewModel) {
			presenter.bindButtonWidget(avatarWidgetVm)
		}

		override fun getShareLinkStream(): ActionRelay<Pair<WallWidgetVM, ShareLink>> = presenter.getShareLinkStream()

		override fun getReactionStream(): ActionRelay<EditPostData> = presenter.getReactionStream()

		override fun getTextStream(): ActionRelay<String> = presenter.getTextStream()

		override fun onCommentClicked(wallWidgetVM: WallWidgetVM) {
			presenter.onCommentClicked(wallWidgetVM)
		}

		override fun onLikeClicked(wallWidgetVM: WallWidgetVM) {
			presenter.onLikeClicked(wallWidgetVM)
		}

		override fun getPaywallStream(): ActionRelay<Pair<ArrayList<String>, Int>> = presenter.getPaywallStream()

		override fun getMenuStream(): ActionRelay<VideoOpenData> = presenter.getMenuStream()

		override fun onVideoSeek(wallWidgetVM: WallWidgetVM, seekPosition: Long) = presenter.onVideoSeek(wallWidgetVM, seekPosition)

		override fun onRefreshRequested(wallWidgetVM: WallWidgetVM) = presenter.onRefreshRequested(wallWidgetVM)

		override fun onAuthorBound(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) = presenter.onAuthorBound(wallWidgetVM, author)

		override fun getCommentCountStream(): ActionRelay<Pair<String, Long>> = presenter.getCommentCountStream()

		override fun getTimeStream(): ActionRelay<ProfileRequest> = presenter.getTimeStream()

		override fun onMenuShown(wallWidgetVM: WallWidgetVM, dotMenuWidgetVM: CommentMenu) = presenter.onMenuShown(wallWidgetVM, dotMenuWidgetVM)

		override fun getPaywallPlanStream(): ActionRelay<Triple<String, Boolean, ButtonData>> = presenter.getPaywallPlanStream()

		override fun getErrorStream(): ActionRelay<String> = presenter.getErrorStream()

		override fun onLinkClicked(wallWidgetVM: WallWidgetVM, linkWidgetVM: LinkViewModel) =
			presenter.onLinkClicked(wallWidgetVM, linkWidgetVM)

		override fun onAuthorClicked(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) =
			presenter.onAuthorClicked(wallWidgetVM, author)

		override fun getCountStream(): ActionRelay<Long> = presenter.getCountStream()

		override fun getStatsStream(): ActionRelay<Pair<Long, Boolean>> = presenter.getStatsStream()

		override fun onSocialClicked(wallWidgetVM: WallWidgetVM) = presenter.onSocialClicked(wallWidgetVM)

		override fun onButtonClicked(wallWidgetVM: WallWidgetVM, buttonWidgetVM: ButtonWidgetVM) =
			presenter.onButtonClicked(wallWidgetVM, buttonWidgetVM)

		override fun onCommentsRequested(wallWidgetVM: WallWidgetVM) =
			presenter.onCommentsRequested(wallWidgetVM)

		override fun onPollVoted(wallWidgetVM: WallWidgetVM, pollWidgetVM: PollViewModel, optionId: Long) =
			presenter.onPollVoted(wallWidgetVM, pollWidgetVM, optionId)

		override fun showMenu(activity: FragmentActivity, wallWidgetVM: WallWidgetVM, dotMenuWidgetVM: CommentMenu, item: CommentMenuItem, displayAsAction: Boolean?, anchor: IntArray) =
			presenter.showMenu(activity, wallWidgetVM, dotMenuWidgetVM, item, displayAsAction, anchor)
	}

	/**
	 * Builds the wall view model for the given wall type. Every branch shares one MessagePipe, one
	 * RequestTrash and one WallPostPresenter, reached through a single WallListenerWrapper, so the
	 * feed, members, header and default-feed view models all report to the same presenter. A null
	 * bundle is accepted: keys become empty strings, the group and screen name become null, and
	 * the left icon falls back to BACK.
	 */
	fun createWallViewModel(args: Bundle?, wallType: WallType): GroupWallViewModel {

		// The group is read before the keys so that a "onefeed" key yields the placeholder group
		// instead of a parcelled one.
		val group = readGroup(args)
		// A missing bundle or missing key gives "" rather than null for both keys, so later code
		// always receives a non-null String.
		val groupKey = args?.getString("ARG_GROUP_KEY").orEmpty()
		val userKey = args?.getString("USER_ID").orEmpty()
		// The screen name is left nullable and is passed on only as groupName to the ACCOUNT and
		// FRIEND view models.
		val screenName = args?.getString("BADGE_KEY")
		val pipe = InternalMessagePipe()
		val requestTrash = RequestTrashImpl()

		// The request trash is handed over as a lambda that always returns this one instance, so
		// the presenter and the returned view model end up sharing it.
		val presenter = WallPostPresenter(application, postsRepository, pipe.getMessage(), { requestTrash }, false, FeedType.group, groupKey)
		val listenerWrapper = WallListenerWrapper(presenter)

		// All of these sub-view-models are built before the wall type is examined, so every branch
		// receives the same instances even when a wall type may not show some of the cards.
		val membersViewModel = GroupMembersViewModel(application, listenerWrapper, groupKey, group)
		val marketingViewModel = MarketingViewModel(application, group)
		val defaultFeedViewModel = GroupFeedViewModel(application, listenerWrapper, group)
		// The action-bar state uses the bundle's group key in every branch, including ACCOUNT,
		// whose own groupKey comes from the account instead.
		val groupHeaderViewModel = createActionBarState(groupKey, args)
		val inviteCardViewModel = InviteCardViewModel(application)
		val groupInfoViewModel = GroupInfoViewModel()
		val groupHeaderWallViewModel = GroupHeaderWallViewModel()
		return when (wallType) {
			// SCHEDULED has no branch of its own. It builds the same view model as FEED with
			// featured = false, and only the wallType value passed through tells the two
			// apart.
			WallType.SCHEDULED,
			WallType.FEED -> {
				val groupFeedViewModel = createPostsPresenter(groupKey, listenerWrapper, group, pipe, featured = false)
				GroupWallViewModel(
					application = application,
					wallType = wallType,
					feedController = listenerWrapper,
					postsSubVM = groupFeedViewModel,
					membersCardSubVM = membersViewModel,
					digestEmailCardSubVM = marketingViewModel,
					groupsCardSubVM = defaultFeedViewModel,
					actionbarSubVM = groupHeaderViewModel,
					inviteCardSubVM = inviteCardViewModel,
					groupHeaderSubVm = groupInfoViewModel,
					groupRequestMembershipSubVm = groupHeaderWallViewModel,
					messagePipe = pipe,
					requestTrash = requestTrash,
					groupKey = groupKey,
					onefeedOverride = false,
					group = group
				)
			}
			WallType.ACCOUNT -> {

				// With no cached user, the list of postable groups is empty, firstGroup is null
				// and accountKey becomes "".
				val account = accountRepository.latestUserInstance()
				val groupsUserCanPostTo = account?.getGroupsUserCanPostTo() ?: emptyList()

				// The first group the user can post to supplies the account wall's key. For
				// example, with postable groups [A, B] the key is A's, and with none it is "".
				val firstGroup = groupsUserCanPostTo.firstOrNull()
				val accountKey = firstGroup?.key.orEmpty()

				// The feed here is still built from the bundle's groupKey, not from accountKey, so
				// the feed and the account wall can carry different keys.
				val groupFeedViewModel = createPostsPresenter(groupKey, listenerWrapper, group, pipe, featured = true)
				AccountWallViewModel(
					application = application,
					wallType = wallType,
					groupKey = accountKey,
					group = group,
					groupName = screenName,
					feedController = listenerWrapper,
					postsSubVM = groupFeedViewModel,
					membersCardSubVM = membersViewModel,
					digestEmailCardSubVM = marketingViewModel,
					groupsCardSubVM = defaultFeedViewModel,
					actionbarSubVM = groupHeaderViewModel,
					inviteCardSubVM = inviteCardViewModel,
					groupHeaderSubVM = groupInfoViewModel,
					groupRequestMembershipSubVm = groupHeaderWallViewModel,
					messagePipe = pipe,
					requestTrash = requestTrash,
					isOnefeed = true
				)
			}
			WallType.FRIEND -> {
				// userKey comes from "USER_ID" and is "" when that key is absent. Apart from the
				// featured flag, this is the only bundle value the friend wall uses that the group
				// feed wall does not.
				val groupFeedViewModel = createPostsPresenter(groupKey, listenerWrapper, group, pipe, featured = true)
				FriendAccountWallViewModel(
					application = application,
					userId = userKey,
					wallType = wallType,
					groupName = screenName,
					feedController = listenerWrapper,
					postsSubVM = groupFeedViewModel,
					membersCardSubVM = membersViewModel,
					digestEmailCardSubVM = marketingViewModel,
					groupsCardSubVM = defaultFeedViewModel,
					actionbarSubVM = groupHeaderViewModel,
					inviteCardSubVM = inviteCardViewModel,
					groupHeaderSubVM = groupInfoViewModel,
					groupRequestMembershipSubVm = groupHeaderWallViewModel,
					messagePipe = pipe,
					requestTrash = requestTrash,
					groupKey = groupKey,
					group = group,
					compactCards = true
				)
			}
		}
	}

	// The combined "onefeed" wall has no stored group, so a public placeholder group is built for it
	private fun readGroup(args: Bundle?): Group? = if (args?.getString("ARG_GROUP_KEY") == "onefeed") {
		// The placeholder group is the public one feed, and the user is always treated as a member
		// of it. The wall view models therefore get a non-null group even though the bundle
		// carries none.
		Group(
			membershipType = MembershipType.PUBLIC,
			membershipStatus = UserMembership.MEMBER,
			onefeed = true
		)
	} else {
		// From API 33 the class-typed getParcelable overload is used, and older releases fall back
		// to the untyped one. Either way, a null bundle or an absent "ARG_GROUP" gives a null
		// group.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			args?.getParcelable("ARG_GROUP", Group::class.java) as Group?
		else
			args?.getParcelable("ARG_GROUP")
	}

	private fun createActionBarState(groupKey: String, args: Bundle?): GroupHeaderViewModel {
		// The left icon falls back to BACK in two cases: when the value under "ARG_LEFT_ICON_MODE"
		// is missing, and when it is not a LeftIconMode.
		val leftIconMode = if (args != null) {
			(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				(args.getSerializable("ARG_LEFT_ICON_MODE", LeftIconMode::class.java) as? LeftIconMode)
			else {
				// Before API 33 only the untyped getSerializable exists, so the type is checked by
				// hand instead of relying on the class argument.
				val serializable = args.getSerializable("ARG_LEFT_ICON_MODE")
				(if (serializable is LeftIconMode) serializable else null)
			}) ?: LeftIconMode.BACK
		} else {
			LeftIconMode.BACK
		}
		// Bundle.getBoolean returns false for a missing key, and a null bundle also gives false,
		// so a wall is top level only when the flag is explicitly true.
		val isTopLevel = args?.getBoolean("ARG_IS_TOP_LEVEL") ?: false
		return GroupHeaderViewModel(application, groupKey, isTopLevel, leftIconMode)
	}

	/**
	 * This is the single place where the feed view model is built. The wall type controls only
	 * whether it is featured, which gives compact cards: false for FEED and SCHEDULED, true for
	 * ACCOUNT and FRIEND.
	 */
	private fun createPostsPresenter(
		groupKey: String,
		listenerWrapper: WallFeedController,
		group: Group?,
		pipe: MessagePipe,
		featured: Boolean
	): GroupFeedViewModel2 {
		// Every argument is passed straight through, so the shared pipe and wrapper reach the feed
		// unchanged.
		return GroupFeedViewModel2(application, postsRepository, listenerWrapper, groupKey, group, pipe, featured)
	}
}
