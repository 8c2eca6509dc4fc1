/*
 * Base screen for the app's activities. It applies locale and theme, logs out on session or
 * authentication events, and checks whether the user must accept updated legal documents. It also
 * shows two kinds of in-app banner: a live-stream banner and a timed chat notification banner, and
 * the live one takes priority. onCreate sets up session and event-bus handling in
 * lifecycleDisposables. Each onResume binds the banner views, subscribes to live-stream state and
 * push messages, and registers notifications. onPause disposes the configuration watch and
 * detaches the live-stream repository. Startup data loading in loadStartupInfo is what triggers
 * the legal check, the PubNub key fetch and the subscription refresh.
 */
package uk.co.valroro.activity

import actionbar.ActionBarPresenter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import auth.SessionObserver
import app.divider.SnackbarHelper
import app.menu.BaseFragment
import compat.PauseException
import di.AppConnectivityError
import app.di.LogoutManager
import app.injection.SubscriptionViewModel
import app.injection.observeAppState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import io.sentry.protocol.User
import app.core.data.observeEvent
import locale.getLocalizedContext
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import app.nav.LogOutAction
import navigation.NavigationAction
import app.network.redirect.ConnectivityChecker
import gcm.GcmManager
import app.styling.appComponent
import app.theme.createContext
import timber.log.Timber
import app.ui.window.setStatusBarColor
import uk.co.valroro.api.MessageServiceInstantiate
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.eventbus.MembersEventsType
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.AgreedLegal
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepository
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.domain.livechat.LiveStreamFragment
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The lint suppression is for an activity that is not declared in the manifest; this class is open
 * and is meant to be extended.
 */
@SuppressLint("Registered")
open class BaseActionBarActivity : SubscriptionViewModel() {
    /**
     * Banner views cached by bindViews on every onResume; each stays null when the current layout
     * lacks that id, which disables the matching banner.
     */
    private var liveStreamBanner: View? = null
    private var liveStreamClose: View? = null
    private var liveStreamText: TextView? = null
    private var notificationBannerChat: View? = null
    private var notificationBannerChatText: TextView? = null
    private var notificationBannerChatClose: View? = null
    private var eqIndicator: ImageView? = null
    /**
     * Created once in the first onResume and then reused; subclasses can read it, but only this
     * class assigns it.
     */
    var notificationBanner: SnackbarHelper? = null
        private set
    /**
     * Id of the stream whose banner the user closed; showLiveStreamBanner skips that id, and
     * onResume resets it to null, so the stream can show again after the next resume.
     */
    private var currentStreamId: String? = null
    /**
     * Group of the live banner currently shown; set when the banner appears and cleared by
     * hideLiveStreamBanner, so a LEAVE event for this group can hide the banner.
     */
    private var liveStreamGroupKey: String? = null

    companion object

    /**
     * Used by checkLegal to open the terms screen.
     */
    @Inject
    lateinit var navigationHandler: AppNavigator

    @Inject
    lateinit var pubnubRepository: PubNubRepository

    @Inject
    lateinit var liveStreamRepository: LiveStreamRepository

    @Inject
    lateinit var clearAppDataAndLogout: LogoutManager

    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var eventBus: DiscipleEventBus

    /**
     * Holds only the configuration-update watch from subscribeToPubNub; onPause disposes it and
     * nulls it so each resume starts exactly one new watch.
     */
    private var pubNubSubscription: Disposable? = null
    /**
     * Holds the notification-flag updates started in onResume; cleared only in onDestroy.
     */
    val settingsDisposables = CompositeDisposable()
    /**
     * Holds the event-bus subscription from onCreate; cleared on logout and in onDestroy.
     */
    protected val lifecycleDisposables = CompositeDisposable()

    /** Whether back is taken by the bottom navigation; MainActivity answers it from its tabs. */
    protected open val isBottomNavigationHandled: Boolean get() = false

    /**
     * Injected, but onCreate overwrites it with the application object cast to this type.
     */
    @Inject
    lateinit var discipleApplication: DiscipleApplication
    @Inject
    lateinit var localDataStorage: LocalDataStorage
    @Inject
    lateinit var settingsRepository: SettingsRepository
    @Inject
    lateinit var hashtagsRepository: HashtagsRepository
    @Inject
    lateinit var subscriptionRepository: SubscriptionRepository
    @Inject
    lateinit var musicRepository: MusicRepository
    @Inject
    lateinit var startupRepository: StartupRepository
    @Inject
    lateinit var messageServiceInstantiate: MessageServiceInstantiate
    @Inject
    lateinit var actionBarComponent: ActionBarPresenter
    @Inject
    lateinit var accountRepository: AccountRepository
    @Inject
    lateinit var accountNotificationRepository: AccountNotificationsRepository
    @Inject
    lateinit var appConnectivityError: AppConnectivityError
    @Inject
    lateinit var gcmManager: GcmManager
    @Inject
    lateinit var pushNavigator: LogOutAction
    @Inject
    lateinit var appRepository: AppRepository
    @Inject
    lateinit var messagingService: MessagingService2
    @Inject
    lateinit var sessionObserver: SessionObserver

    // Hides the chat notification banner once its display time is over.
    private val hideNotificationBannerRunnable = Runnable {
        // Kept as one Runnable instance so showNotificationBanner can cancel a pending hide with
        // removeCallbacks before posting a new one.
        notificationBannerChat?.visibility = View.GONE
    }

    /**
     * The locale wrapper is applied first and createContext wraps its result, so the theme context
     * sits on top of the localized one before the framework receives it.
     */
    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the app's locale settings.
        var context = getLocalizedContext(newBase)

        context = createContext(context)

        super.attachBaseContext(context)
    }

    /**
     * Works out which legal documents the cached user must accept again and opens the terms screen
     * for them. It does nothing when no user is cached. Both outdated gives both; only privacy
     * gives pp; only terms gives tc; neither leaves the result null, so nothing is opened.
     */
    fun checkLegal() {
        val user = accountRepository.latestUserInstance()
        val isPrivacyPolicyUpdated = isPrivacyPolicyOutdated()
        val isTermsPolicyUpdated = isTermsConditionsOutdated()
        if (user == null) {
            return
        }
        val legals = appRepository.appRegistration().legal()
        var result: TermsPolicyActivity.LegalType? = null
        if (isPrivacyPolicyUpdated && isTermsPolicyUpdated) {
            result = TermsPolicyActivity.LegalType.both
        }

        // This branch needs exactly one document to be outdated, so it never overwrites the both
        // result set just above.
        if (!isTermsPolicyUpdated && isPrivacyPolicyUpdated) {
            result = TermsPolicyActivity.LegalType.pp
        } else if (isTermsPolicyUpdated && !isPrivacyPolicyUpdated) {
            result = TermsPolicyActivity.LegalType.tc
        }

        if (result != null) {
            navigationHandler.openTermsPolicy(
                result, legals,
                isSingleUpdate = false, invokedFromActivityMethod = true
            )
        }
    }

    /**
     * Returns false when there is no registration legal data, no agreed record for the user, or no
     * privacy policy. Otherwise it returns true only when the agreed version is below the latest
     * version and the policy URL is non-empty. For example, agreed 2 and latest 3 with a URL gives
     * true; the same versions with an empty URL give false.
     */
    fun isPrivacyPolicyOutdated(): Boolean {
        val legals = appRepository.appRegistration().legal()
        val user = accountRepository.latestUserInstance()
        val agreedLegal: AgreedLegal? = user?.agreedLegal

        if (legals == null || agreedLegal == null || legals.privacyPolicy == null) {
            return false
        }

        // A missing version counts as 0, so a policy without a version never reads as outdated
        // unless the agreed version is negative.
        val latestPrivacyPolicyVersion = legals.privacyPolicy?.version ?: 0

        val hasPrivacyPolicy: Boolean =
                legals.privacyPolicy?.url?.isNotEmpty() ?: false

        return agreedLegal.privacyPolicyVersion < latestPrivacyPolicyVersion && hasPrivacyPolicy
    }

    /**
     * Same rule as isPrivacyPolicyOutdated, applied to the terms and conditions version and URL.
     */
    fun isTermsConditionsOutdated(): Boolean {
        val user = accountRepository.latestUserInstance()
        val agreedLegal: AgreedLegal? = user?.agreedLegal
        val legals = appRepository.appRegistration().legal()

        if (legals == null || agreedLegal == null || legals.termsConditions == null) {
            return false
        }

        val latestTermsPolicyVersion = legals.termsConditions?.version ?: 0

        val hasTermsPolicy: Boolean =
                legals.termsConditions?.url?.isNotEmpty() ?: false

        return agreedLegal.termsConditionsVersion < latestTermsPolicyVersion && hasTermsPolicy
    }

    /**
     * Only checks connectivity; when the device is offline it shows the default error snackbar,
     * otherwise it does nothing.
     */
    fun showPermissionsDialog() {
        if (!ConnectivityChecker.isConnected(this)) {
            SnackbarHelper(this).showDefaultError()
        }
    }

    /**
     * Reads the live-streams setting from the default shared preferences; it counts as enabled
     * when it was never set.
     */
    fun isLiveStreamsEnabled(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs.getBoolean(getString(R.string.pn_settings_live_streams), true)
    }

    /**
     * Sends a "pause" action intent to the player service, started through the application
     * context.
     */
    open fun pauseMediaPlayer() {
        val intent = Intent(this, MediaPlayerService3::class.java)
        intent.action = "pause"
        application.startService(intent)
    }

    protected fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    /**
     * Reacts to each live-stream state on the main thread. OFF hides the banner. STANDBY and LIVE
     * show it, as not-yet-live or live, only to users who cannot stream themselves and who have
     * access to the stream's group. Other types are ignored. onResume starts this only when a user
     * is cached.
     */
    private fun subscribeToLiveStreamState() {
        liveStreamRepository.liveStreamStateSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { e ->
                            captureException(
                                    BaseActionBarActivity::class,
                                    e,
                                    "BaseActionBarActivity#subscribeToPubNub"
                            )
                        },
                        onNext = { liveStreamState ->
                            val streamId = liveStreamState.streamId ?: ""
                            val groupKey = liveStreamState.groupKey
                            val user = accountRepository.latestUserInstance()
                            val isCreator = user?.canStream() ?: false
                            val isMember = liveStreamRepository.hasAccessToGroup(groupKey)

                            when (liveStreamState.type) {
                                LiveStreamStateDto.OFF -> {
                                    hideLiveStreamBanner()
                                }
                                LiveStreamStateDto.STANDBY -> {
                                    if (!isCreator && isMember) {
                                        showLiveStreamBanner(false, streamId, groupKey)
                                    }
                                }
                                LiveStreamStateDto.LIVE -> {
                                    if (!isCreator && isMember) {
                                        showLiveStreamBanner(true, streamId, groupKey)
                                    }
                                }
                                else -> {}
                            }
                        }
                )
                .addTo(compositeDisposable)
    }

    /**
     * Lets the screen shown in the nav host decide: when its primary navigation fragment is a
     * BaseFragment, that fragment's answer is returned. With no host, or any other fragment, the
     * answer is true.
     */
    open fun canHandleDeepLink(deepLinkArguments: DeepLinkArguments?): Boolean {
        val hostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        hostFragment?.let {
            val navHostFragment = it.childFragmentManager.primaryNavigationFragment
            if (navHostFragment != null && navHostFragment is BaseFragment) {
                return navHostFragment.handleDeepLink(deepLinkArguments)
            }
        }
        return true
    }

    /**
     * Runs the deep link through a DeepLinkHandler bound to the nav host's controller and a new
     * AppNavigator. The controller is null when there is no nav host fragment. isDeepLink is
     * passed as false.
     */
    fun executeDeepLink(deepLinkArguments: DeepLinkArguments) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val navController = currentFragment?.findNavController()
        deepLinkExecutor.execute(
                NavigationAction(
                        navHandler = DeepLinkHandler.create(
                                context = this,
                                navController = navController
                        ),
                        appNavigator = AppNavigator.create(this)
                ),
                isDeepLink = false,
                deepLink = deepLinkArguments
        )
    }

    /**
     * The emitted key itself is not used here; each emission only triggers
     * messageServiceInstantiate.execute().
     */
    fun fetchPubNubPublishKey() {
        pubnubRepository.getPubNubPublishKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError =
                        { e -> captureException(BaseActionBarActivity::class, e, "BaseActionBarActivity#fetchPubNubKey") },
                        onNext =
                        {
                            messageServiceInstantiate.execute()
                        }
                )
                .addTo(compositeDisposable)
    }

    /**
     * Starts a user load when none is cached, then fetches startup info independently of that
     * load. On success it runs the legal check, except on the terms screen itself, and fetches the
     * PubNub key when needed. It then registers for user updates and refreshes the subscription
     * state. checkLegal returns early if the user is still not cached when startup info arrives.
     */
    fun loadStartupInfo() {
        if (accountRepository.latestUserInstance() == null) {
            accountRepository.loadUser()
                    .subscribeBy(onError = { e ->
                        captureException(BaseActionBarActivity::class, e, "BaseActionBarActivity#loadUser()")
                    })
                    .addTo(compositeDisposable)
        }

        startupRepository.getStartupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { e ->
                            captureException(
                                    BaseActionBarActivity::class,
                                    e,
                                    "BaseActionBarActivity#getStartupInfo()"
                            )
                        },
                        onSuccess = { startupResponse ->
                            // The legal check is skipped while the terms screen itself is shown.
                            if (this !is TermsPolicyActivity) {
                                checkLegal()
                            }
                            if (startupResponse.canStream && startupResponse.isArtist) {
                                val pubNubKey = pubnubRepository.latestPubNubKey()
                                if (pubNubKey.isNullOrEmpty()) {
                                    fetchPubNubPublishKey()
                                }
                            }
                            accountNotificationRepository.registerForUserUpdates()
                            refreshSubscription()
                        }
                )
                .addTo(compositeDisposable)
    }

    private fun refreshSubscription() {
        subscriptionRepository.updateState()
        Timber.d("SUBSCRIPTION STATE: refresh startup")
    }

    /**
     * Only the account id is sent to Sentry; with no cached account, the Sentry user is left as it
     * was.
     */
    fun setSentryUserContext() {
        val account = accountRepository.latestUserInstance()
        if (account != null) {
            val user = User()
            user.id = account.id
            Sentry.setUser(user)
        }
    }

    /**
     * requestFeature must run before super.onCreate, because Android rejects window features
     * requested after content is added. The status bar colour comes from the "top_bar_background"
     * key of the app component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        this.setStatusBarColor(this.appComponent.color("top_bar_background"))

        super.onCreate(savedInstanceState)

        // Throws a ClassCastException if the application object is not a DiscipleApplication.
        discipleApplication = application as DiscipleApplication

        setSentryUserContext()

        // A session event logs out and clears lifecycleDisposables, which also ends the event-bus
        // subscription below.
        sessionObserver.liveData.observeEvent(this) {
            clearAppDataAndLogout.logOut(this)
            lifecycleDisposables.clear()
        }

        // Unauthenticated logs out only while a user is still cached. A LEAVE member event hides
        // the live banner only when it is for the group whose banner is showing.
        eventBus.event
                .subscribeBy(onError =
                { e ->
                    captureException(
                            BaseActionBarActivity::class,
                            e,
                            "BaseActionBarActivity#eventBus.event"
                    )
                }, onNext = {
                    when (it) {
                        is InAppEvent.Unauthenticated -> if (accountRepository.latestUserInstance() != null) {
                            clearAppDataAndLogout.logOut(this)
                            lifecycleDisposables.clear()
                        }
                        is InAppEvent.MemberEvent -> {
                            if (it.type == MembersEventsType.LEAVE && it.groupKey == liveStreamGroupKey) hideLiveStreamBanner()
                        }
                        else -> {}
                    }
                }).addTo(lifecycleDisposables)

        observeAppState()
    }

    /**
     * Clears both local disposable sets; compositeDisposable is not cleared here.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycleDisposables.clear()
        settingsDisposables.clear()
    }

    /**
     * Stores the new intent so that later getIntent calls return it instead of the launch intent.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Sends the toolbar home button through the back dispatcher, so it runs the same back
     * callbacks as the system back button.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId

        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * A PauseException from super.onPause is swallowed, so the cleanup below still runs: the
     * action-bar subscription, releaseResources, the configuration watch and the live-stream
     * repository.
     */
    public override fun onPause() {
        try {
            super.onPause()
        } catch (e: PauseException) {
        }

        actionBarComponent.disposeSubscription()
        releaseResources()
        pubNubSubscription?.dispose()
        pubNubSubscription = null
        liveStreamRepository.detach()
    }

    /**
     * Rebuilds the per-resume state. The banner helper is created on the first resume,
     * connectivity errors are observed with this activity as lifecycle owner, and views are bound
     * again. Live-stream and push subscriptions start here, and notification registration runs for
     * signed-in users.
     */
    public override fun onResume() {
        super.onResume()

        if (notificationBanner == null) {
            notificationBanner = SnackbarHelper(this)
        }
        this.appConnectivityError.errors().observe(this, Observer<Exception> { e ->
            if (notificationBanner != null) {
                notificationBanner?.showDefaultError()
            } else {
                onError(e)
            }
        })

        bindViews()

        if (accountRepository.latestUserInstance() != null) {
            subscribeToLiveStreamState()
        }

        subscribeToPubNub()
        if (accountRepository.latestUserInstance() != null) {
            // For a signed-in user, registers for push and sends whether the system currently
            // allows notifications for the app to settings.
            gcmManager.register(null)
            settingsRepository.setNotificationFlag(areNotificationsEnabled())
                    .subscribeBy(onError = { e ->
                        captureException(BaseActionBarActivity::class, e, "BaseActionBarActivity#setNotificationFlag")
                    }).addTo(settingsDisposables)
        }
        liveStreamRepository.attach()
        actionBarComponent.observePlayerState(this)
        // Clears the dismissed stream id so a stream closed before the pause can show its banner
        // again.
        currentStreamId = null
    }

    /**
     * Starts two streams. Push messages become banners routed by type, and each configuration
     * update reloads startup info while a user is cached. doOnError shows a toast with the error
     * before onError reports it.
     */
    protected open fun subscribeToPubNub() {
        accountNotificationRepository.pnMessage()
                .doOnError(this::onError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { e ->
                            captureException(
                                    BaseActionBarActivity::class,
                                    e,
                                    "BaseActionBarActivity#pnMessage()"
                            )
                        },
                        onNext = { arguments ->
                            when (arguments.type) {
                                // MESSAGES and FRIENDS show a banner only if the current fragment
                                // allows it, LIVE only if the live stream screen is not open, and
                                // every other type shows it unconditionally.
                                DeepLinkRequestType.MESSAGES -> routeMessagesDeepLink(arguments)
                                DeepLinkRequestType.FRIENDS -> showFriendsDeepLink(arguments)
                                DeepLinkRequestType.LIVE -> routeLiveDeepLink(arguments)
                                DeepLinkRequestType.UNKNOWN -> showDeepLinkMessage(arguments)
                                else -> showDeepLinkMessage(arguments)
                            }
                        }
                )
                .addTo(compositeDisposable)

        // Kept in its own field rather than in compositeDisposable, so onPause can dispose just
        // this watch.
        pubNubSubscription = appRepository.watchConfigurationUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { e ->
                            captureException(
                                    BaseActionBarActivity::class,
                                    e,
                                    "BaseActionBarActivity#watchConfigurationUpdate()"
                            )
                        },
                        onNext = {
                            if (accountRepository.latestUserInstance() != null) {
                                loadStartupInfo()
                            }
                        },
                )
    }

    /**
     * Each lookup returns null for an id missing from the current layout.
     */
    fun bindViews() {
        liveStreamText = findViewById(R.id.live_stream_text)
        liveStreamBanner = findViewById(R.id.live_stream_banner)
        liveStreamClose = findViewById(R.id.live_stream_close)
        notificationBannerChat = findViewById(R.id.notification_banner_chat)
        notificationBannerChatText = findViewById(R.id.notification_banner_chat_text)
        notificationBannerChatClose = findViewById(R.id.notification_banner_chat_close)
        eqIndicator = findViewById(R.id.eq_indicator)
    }

    private fun routeMessagesDeepLink(deepLinkArguments: DeepLinkArguments) {
        if (canHandleDeepLink(deepLinkArguments)) {
            showDeepLinkMessage(deepLinkArguments)
        }
    }

    open fun showFriendsDeepLink(deepLinkArguments: DeepLinkArguments) {
        if (canHandleDeepLink(deepLinkArguments)) {
            showDeepLinkMessage(deepLinkArguments)
        }
    }

    private fun routeLiveDeepLink(deepLinkArguments: DeepLinkArguments) {
        if (!isLiveStreamFragmentShown()) {
            showDeepLinkMessage(deepLinkArguments)
        }
    }

    /**
     * Does nothing for null arguments or an empty message. Tapping the banner hides it and then
     * runs the deep link.
     */
    open fun showDeepLinkMessage(deepLinkArguments: DeepLinkArguments?) {
        if (deepLinkArguments != null) {
            val message = deepLinkArguments.message.orEmpty()
            if (message.isNotEmpty()) {
                showNotificationBanner(View.OnClickListener {
                    hideNotificationBanner()
                    executeDeepLink(deepLinkArguments)
                }, message)
            }
        }
    }

    /**
     * The count is passed to the snackbar helper's showResource; nothing happens before the helper
     * exists.
     */
    protected fun setNotificationCount(count: Int) {
        notificationBanner?.showResource(count)
    }

    protected fun setNotificationText(text: String) {
        notificationBanner?.showText(text)
    }

    /**
     * Hides the banner and clears its group key only when the banner view is bound.
     */
    fun hideLiveStreamBanner() {
        if (liveStreamBanner != null) {
            liveStreamBanner!!.visibility = View.GONE
            liveStreamGroupKey = null
        }
    }

    fun hideNotificationBanner() {
        if (notificationBannerChat != null) {
            notificationBannerChat!!.visibility = View.GONE
        }
    }

    /**
     * Looks at each top-level NavHostFragment and returns true only when the first fragment in its
     * child manager is a LiveStreamFragment.
     */
    private fun isLiveStreamFragmentShown(): Boolean {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is NavHostFragment) {
                if (fragment.childFragmentManager.fragments.size > 0
                        && fragment.childFragmentManager.fragments[0] is LiveStreamFragment) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shows the throwable's localized message in a long toast.
     */
    open fun onError(th: Throwable) {
        val msg = th.localizedMessage
        val duration = Toast.LENGTH_LONG
        Toast.makeText(this, msg, duration).show()
    }

    /**
     * Exits when system notifications are off, when the live-streams setting is off, or when this
     * stream was dismissed. For example, closing the banner for stream "a" stores "a", so later
     * STANDBY or LIVE events for "a" are skipped until the next onResume. The views are looked up
     * again here, and nothing is shown while the live stream screen is open.
     */
    open fun showLiveStreamBanner(isLive: Boolean, streamId: String, groupKey: String?) {
        if (!areNotificationsEnabled()) return
        if (!isLiveStreamsEnabled()) return
        if (currentStreamId == streamId) return

        val liveStreamBanner = findViewById<View>(R.id.live_stream_banner)
        val liveStreamText = findViewById<TextView>(R.id.live_stream_text)
        val liveStreamClose = findViewById<View>(R.id.live_stream_close)

        if (liveStreamBanner != null && !isLiveStreamFragmentShown()) {

            if (isLive) {
                val liveStreamingHeader = resources.getString(R.string.live_streaming_header)
                liveStreamText?.text = liveStreamingHeader
            } else {
                liveStreamText?.setText(R.string.live_stream_banner)
            }

            // Closing remembers the stream id so that stream's banner stays hidden; tapping the
            // text hides the banner and opens the live screen instead.
            liveStreamClose?.setOnClickListener {
                currentStreamId = streamId
                hideLiveStreamBanner()
            }

            liveStreamText?.setOnClickListener {
                hideLiveStreamBanner()
                DeepLinkHandler.create(this).openLive(false, null)
            }

            // The chat banner is hidden first because the two banners are not shown at the same
            // time.
            notificationBannerChat?.let {
                if (it.visibility == View.VISIBLE) it.visibility = View.GONE
            }

            liveStreamBanner.visibility = View.VISIBLE
            this.liveStreamGroupKey = groupKey
        }
    }

    /**
     * Needs both banner views bound and notifications enabled, and does nothing while the live
     * banner is visible. Tapping the text runs the listener, except on the terms screen, and then
     * hides the banner.
     */
    fun showNotificationBanner(listener: View.OnClickListener?, text: String?) {
        if (liveStreamBanner != null && notificationBannerChat != null && areNotificationsEnabled()) {

            // Show notification banner only when live stream is not shown.
            if (liveStreamBanner!!.visibility != View.VISIBLE) {

                notificationBannerChatText?.text = text
                notificationBannerChatClose?.setOnClickListener { hideNotificationBanner() }
                notificationBannerChatText?.setOnClickListener { view ->
                    if (listener != null && this !is TermsPolicyActivity) listener.onClick(view)
                    hideNotificationBanner()
                }

                // The pending hide is removed before reposting, so a new message restarts the
                // 5-second timer instead of being hidden early by an earlier one.
                notificationBannerChat?.let {
                    it.visibility = View.VISIBLE
                    it.removeCallbacks(hideNotificationBannerRunnable)
                    it.postDelayed(hideNotificationBannerRunnable, TimeUnit.SECONDS.toMillis(5L))
                }
            }
        }
    }
}
