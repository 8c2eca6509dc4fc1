/*
 * Builds a profile wall for one account by placing an account header entry, a custom-fields entry
 * and a badges entry above the author's recent posts in one LiveData list. Data comes from
 * AccountRepository through Rx calls subscribed on the io scheduler and observed on the main
 * thread, and is written into accountLiveData, customUserFields and badgesResponse, whose mapped
 * LiveData rebuild the entries. onRefresh uses a cached account when one exists; otherwise
 * loadAccount fetches it and then chains the custom field, badge and feed loads. Widget clicks and
 * upload events go out through ActionRelay fields for the view to observe, and subscriptions are
 * added to requestTrash.
 */
package account.wall

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.feed.wall.WallEntry
import app.feed.wall.insertLatestIntoList
import io.reactivex.Observable
import app.feed.GroupFeedViewModel
import app.feed.GroupFeedViewModel2
import app.feed.GroupHeaderViewModel
import app.feed.GroupHeaderWallViewModel
import app.feed.GroupInfoViewModel
import app.feed.GroupMembersViewModel
import app.feed.GroupWallViewModel
import app.feed.InviteCardViewModel
import app.feed.MarketingViewModel
import app.feed.WallType
import io.reactivex.schedulers.Schedulers
import relay.ActionRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import app.profile.AccountViewModel
import app.profile.AuthorWidgetListener
import app.profile.BadgeData
import app.profile.BadgeListener
import app.profile.BadgesWidget
import app.profile.HeaderFieldsViewModel
import injection.ServiceLocator
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.combineWith
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.isEmpty
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import wall.WallFeedController
import media.ImageFile
import io.reactivex.rxkotlin.subscribeBy as subscribeObservable
import io.reactivex.rxkotlin.subscribeBy as subscribeSingle
import io.reactivex.rxkotlin.addTo

open class AccountWallViewModel(
        application: Application,
        wallType: WallType,
        groupKey: String,
        group: Group?,
        private val groupName: String?,
        feedController: WallFeedController,
        postsSubVM: GroupFeedViewModel2,
        membersCardSubVM: GroupMembersViewModel,
        digestEmailCardSubVM: MarketingViewModel,
        groupsCardSubVM: GroupFeedViewModel,
        actionbarSubVM: GroupHeaderViewModel,
        inviteCardSubVM: InviteCardViewModel,
        groupHeaderSubVM: GroupInfoViewModel,
        groupRequestMembershipSubVm: GroupHeaderWallViewModel,
        messagePipe: MessagePipe,
        private val requestTrash: RequestTrash,
        isOnefeed: Boolean

) : GroupWallViewModel(
        application = application,
        wallType = wallType,
        feedController = feedController,
        postsSubVM = postsSubVM,
        membersCardSubVM = membersCardSubVM,
        digestEmailCardSubVM = digestEmailCardSubVM,
        groupsCardSubVM = groupsCardSubVM,
        actionbarSubVM = actionbarSubVM,
        inviteCardSubVM = inviteCardSubVM,
        groupHeaderSubVm = groupHeaderSubVM,
        groupRequestMembershipSubVm = groupRequestMembershipSubVm,
        messagePipe = messagePipe,
        requestTrash = requestTrash,
        groupKey = groupKey,
        onefeedOverride = isOnefeed,
        group = group
) {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access should come from a single
     * thread; the instance is looked up through ServiceLocator on that first access and reused
     * afterwards.
     */
    private val dependencies: Dependencies by lazy(LazyThreadSafetyMode.NONE) {
        ServiceLocator.get(application, Dependencies::class.java)
    }
    /**
     * Both author relays emit the current account's (id, displayName) pair, read from
     * accountLiveData when the header widget reports a click.
     */
    val authorProfileClicks = ActionRelay.create<Pair<String, String>>()
    val authorMessageClicks = ActionRelay.create<Pair<String, String>>()
    /**
     * Emits the whole loaded Account when the header widget reports onAcceptRequestClicked.
     */
    val accountSubject = ActionRelay.create<Account>()
    val customFieldValue = ActionRelay.create<String>()
    /**
     * Receives 1 when an avatar upload starts, then each positive progress value from the upload
     * listener.
     */
    val uploadProgress = ActionRelay.create<Int>()
    val avatarSelected = ActionRelay.create<ImageFile>()
    val errors = ActionRelay.create<Throwable>()
    val conversation = ActionRelay.create<Conversation>()
    /**
     * Fed both by taps on a badge in the badges widget and by loadBadges, which selects the badge
     * whose key matches groupName.
     */
    val badgeSelected = ActionRelay.create<BadgeData>()
    val customFieldEntry = ActionRelay.create<Pair<String, String>>()
    val valueSubject = ActionRelay.create<String>()
    val nameSubject = ActionRelay.create<String>()
    val userIdSubject = ActionRelay.create<String>()

    /**
     * Single source for the header entry, the custom-fields entry and customValuesOrEmpty; written
     * by onRefresh, loadAccount and reloadLatestAccount.
     */
    private val accountLiveData = MutableLiveData<Account>()
    val customUserFields = MutableLiveData<ArrayList<CustomUserField>>()
    val badgesResponse = MutableLiveData<BadgesResponse>()

    private val accountItemLive = accountLiveData.map {
        buildAccountItem(it)
    }
    /**
     * Emits null until both the account and the field definitions are present. It also tells the
     * action bar whether to show its placeholder: with zero fields, showPlaceholder(false) is
     * called and an entry is still built with no fields.
     */
    private val customFieldsItemLive = combineWith(accountLiveData, customUserFields) { account: Account?, customUserFields: ArrayList<CustomUserField>? ->
        // do not show custom fields until both are loaded
        if (account != null && customUserFields != null) {
            actionbarSubVM.showPlaceholder(customUserFields.size > 0)
            buildCustomFieldsItem(account.customUserValues, customUserFields)
        } else {
            null
        }
    }
    /**
     * An empty badge list yields null instead of an entry, so no badges entry is placed for that
     * emission.
     */
    val badgesItemLive = badgesResponse.map {
        if (!it.badges.isEmpty()) {
            buildBadgesItem(it.badges)
        } else {
            null
        }
    }

    /**
     * The header goes in with insertAt 0 and the fields and badges entries with insertAt 1. The
     * calls run in this order, and each one works on the list produced by the call before it.
     */
    private val itemsLive: LiveData<List<WallEntry>> = postsSubVM.getPostsLiveData()
            .insertLatestIntoList(accountItemLive, insertAt = 0, false)
            .insertLatestIntoList(customFieldsItemLive, insertAt = 1)
            .insertLatestIntoList(badgesItemLive, insertAt = 1)

    /**
     * observeEvents runs on every refresh, before any data is loaded.
     */
    override fun onRefresh() {
        observeEvents()
        loadingState.value = true

        val account = dependencies.accountRepository.latestUserInstance()

        // With a cached account, the header is filled at once and 20 posts plus badges are
        // requested without a network fetch of the account.
        if (account != null) {
            accountLiveData.value = account
            loadFeed(account.id, 20)
            loadBadges(account.id)

        } else {
            // A network account fetch is started only if no account is held yet; if it succeeds,
            // loadAccount loads the badges and feed itself.
            if (accountLiveData.isEmpty()) {
                loadAccount()
            }
        }

        // Field definitions are requested only while customUserFields is still empty, so later
        // refreshes reuse the loaded definitions.
        if (customUserFields.isEmpty()) {
            loadCustomUserFields()
        }
    }

    override val filterItems: LiveData<List<WallEntry>>
        get() = itemsLive

    /**
     * A new BadgesWidget is built for every badgesResponse emission and wired to badgesCallback.
     */
    private fun buildBadgesItem(badges: List<Badge>): WallEntry {
        val badgesSectionWidgetVM = BadgesWidget(badgesCallback)
        badgesSectionWidgetVM.loadBadges(badges)
        return WallEntry.BadgesSectionEntry(badgesSectionWidgetVM)
    }

    /**
     * A new AccountViewModel is created for each account value. The messaging flag is read from
     * AppRepository at build time, so a later change to it shows only when the account is emitted
     * again.
     */
    private fun buildAccountItem(account: Account): WallEntry {
        // Profile
        val widgetVM = AccountViewModel(
                id = account.id,
                presenter = authorWidgetCallback
        )
        val entry = WallEntry.AccountHeaderEntry(accountWidgetVM = widgetVM)
        entry.publishAccount(account, dependencies.appRepository.isMessagingEnabled())
        return entry
    }

    /**
     * Combines the account's stored values with the field definitions and the icon URLs from
     * AppRepository into one header fields entry.
     */
    fun buildCustomFieldsItem(values: ArrayList<CustomValue>, fields: ArrayList<CustomUserField>): WallEntry.AccountHeaderFieldsEntry {
        // Custom User Fields
        val widgetVM = HeaderFieldsViewModel(controller = customFieldsCallback)
        val entry = WallEntry.AccountHeaderFieldsEntry(widgetVM)
        entry.publishCustomFields(fields, values, dependencies.appRepository.urlIcons())
        return entry
    }

    /**
     * Each handler ignores the widget argument and reads the current accountLiveData value, so
     * nothing is emitted while no account is loaded.
     */
    private val authorWidgetCallback = object : AuthorWidgetListener {

        override fun onCancelRequestClicked(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let {
                authorProfileClicks.accept((it.id to it.displayName))
            }
        }

        override fun onIgnoreMessagesClicked(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let {
                authorMessageClicks.accept((it.id to it.displayName))
            }
        }

        override fun onAcceptRequestClicked(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let {
                accountSubject.accept(it)
            }
        }
    }

    /**
     * onSocialIconClick forwards the value only when an account is loaded, while onFieldLinkClick
     * always forwards the (name, value) pair.
     */
    private val customFieldsCallback = object : HeaderFieldsViewModel.HeaderFieldsListener {
        override fun onSocialIconClick(customFieldsWidgetVM: HeaderFieldsViewModel, value: String) {
            accountLiveData.value?.let {
                customFieldValue.accept(value)
            }
        }

        override fun onFieldLinkClick(customFieldsWidgetVM: HeaderFieldsViewModel, name: String, value: String) {
            customFieldEntry.accept(name to value)
        }
    }

    private val badgesCallback = object : BadgeListener {
        override fun onBadgeSelected(badgesSectionWidgetVM: BadgesWidget, badge: BadgeData) {
            badgeSelected.accept(badge)
        }
    }

    /**
     * Returns a new empty list when nothing is loaded, so changes made to that list are not kept
     * anywhere.
     */
    val customUserFieldsOrEmpty: ArrayList<CustomUserField>
        get() = customUserFields.value ?: arrayListOf()

    val customValuesOrEmpty: ArrayList<CustomValue>
        get() = accountLiveData.value?.customUserValues ?: arrayListOf()

    /**
     * Open so subclasses can change how the account is fetched. On failure it logs the error and
     * posts a string-resource error message. On success it stores the account, then loads the
     * field definitions, the badges and 20 posts.
     */
    open fun loadAccount() {
        dependencies.accountRepository.loadUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeSingle(
                        { t: Throwable ->
                            Timber.e(t, "loadAccount()")
                            messagePipe.getMessage().postValue(MessagePipe.Message.ErrorResMessage(R.string.cant_load_user_profile))
                        },
                        { account: Account ->
                            accountLiveData.value = account
                            loadCustomUserFields()
                            loadBadges(account.id)
                            loadFeed(account.id, 20)
                        }
                )
                .addTo(requestTrash.trash)
    }

    /**
     * getOrThrow turns a failed result into an Rx error, which ends the stream in onError where it
     * is captured rather than shown. On success the response is stored, and the first badge whose
     * key equals groupName ignoring case is selected automatically. For example, key "Gold" with
     * groupName "gold" matches, while a null key never matches. A null badge name becomes an empty
     * string.
     */
    fun loadBadges(userId: String) {
        dependencies.accountRepository.getBadges(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { Observable.fromCallable { it.getOrThrow() } }
                .subscribeObservable(
                        onError = { t: Throwable ->
                            captureException(AccountWallViewModel::class, t, "AccountWallFragmentV2VM#loadBadges")
                        },
                        onNext = {
                            badgesResponse.value = it
                            val badge = it.badges.firstOrNull { it.key?.equals(groupName, ignoreCase = true) == true }
                            badge?.let {
                                badgeSelected.accept(BadgeData(badge.name.orEmpty(), badge.svgUrl, badge.description))
                            }
                        }
                )
                .addTo(requestTrash.trash)
    }

    /**
     * Delegates to the posts sub-viewmodel, whose posts LiveData is the base list in itemsLive.
     */
    fun loadFeed(userId: String, count: Int) =
            postsSubVM.loadRecentPostsByAuthor(userId, count)

    fun loadCustomUserFields() {
        dependencies.accountRepository.loadCustomUserFields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { Observable.fromCallable { it.getOrThrow() } }
                .subscribeObservable(
                        onError = { t: Throwable ->
                            captureException(AccountWallViewModel::class, t, "AccountWallFragmentV2VM#loadUserFields")
                        },
                        onNext = {
                            customUserFields.value = it
                        }
                )
                .addTo(requestTrash.trash)
    }

    /**
     * Takes the repository's cached account without a network call and does nothing when the cache
     * is empty; setting the value rebuilds the header and custom-fields entries.
     */
    fun reloadLatestAccount() {
        dependencies.accountRepository.latestUserInstance()?.let {
            accountLiveData.value = it
        }
    }

    /**
     * When the selected image has no path, the method returns before any progress or upload event
     * is emitted.
     */
    fun uploadAvatar(selectedImage: ImageFile, context: Context) {
        val file = selectedImage.path?.let {
            UploadMediaFile.create(
                    UploadMediaFileType.IMAGE,
                    it,
                    selectedImage.uri,
                    context
            )
        } ?: return

        // Emits 1 up front so the view can show progress before the first callback, and values of
        // 0 or less are not forwarded.
        uploadProgress.accept(1)
        dependencies.accountRepository
                .uploadAvatar(file, object : UploadProgressListener {
                    override fun onProgressChange(progress: Int) {
                        if (progress > 0) {
                            uploadProgress.accept(progress)
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ either ->
                    either.either({ basicError ->
                        errors.accept(basicError.exception!!)
                    }, { response ->
                        avatarSelected.accept(selectedImage)
                        // The avatar on the header entry currently shown is updated directly,
                        // without reloading the account.
                        accountItemLive.value?.let {
                            if (it is WallEntry.AccountHeaderEntry) {
                                it.onImageSelected(selectedImage)
                            }
                        }
                    })
                }, {
                    // Failures of the stream itself go to the same errors relay as failures
                    // returned inside the either result.
                    errors.accept(it)
                }).let { requestTrash.addToTrash(it) }
    }


    /**
     * Made public here. loadAccount already chains the field, badge and feed loads on success, and
     * loadCustomUserFields is also called directly, so the field definitions are requested even if
     * the account fetch fails.
     */
    public override fun refreshFeed() {
        loadAccount()
        loadCustomUserFields()
    }

    /**
     * Resolved through ServiceLocator by the lazy dependencies property.
     */
    interface Dependencies {
        val appRepository: AppRepository
        val accountRepository: AccountRepository
    }

    companion object
}
