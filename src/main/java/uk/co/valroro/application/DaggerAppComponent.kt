/*
 * Builds the app's objects and wires them into screens for Hilt. App-wide objects are lazy
 * properties, made on first read and then shared, and every backend one rests on the single
 * authenticated retrofit; Provider values, getters and plain functions make a new object per call.
 * Hilt walks nested scopes: RetainedComponent, then one ActivityScope per activity, then one
 * FragmentScope per fragment, with ServiceScope for the media player service. View models in the
 * viewModels map are built through ViewModelScope, whose builder passes each saved-state handle
 * through a field of this class.
 */
package uk.co.valroro.application

import app.di.AppModule
import app.di.GsonFactory
import app.di.GiphyServiceFactory
import app.di.AccountServiceFactory
import app.di.UploadServiceFactory
import app.di.ApplicationHelperFactory
import app.di.LocalDataStorageFactory
import app.di.SchedulerFactory
import app.di.SettingsServiceFactory
import app.di.HashtagsRepositoryFactory
import app.di.HashtagsServiceFactory
import app.di.MusicRepositoryFactory
import app.di.MusicServiceFactory
import app.di.PubNubRepositoryFactory
import app.di.PubNubServiceFactory
import app.di.PubNubSyncFactory
import app.di.ChatServiceFactory
import app.di.AccountNotificationsRepositoryFactory
import app.di.ConversationsRepositoryFactory
import app.di.ConversationServiceFactory
import app.di.GcmRepositoryFactory
import app.di.GcmServiceFactory
import app.di.PostsServiceFactory
import app.di.MembersRepositoryFactory
import app.di.SolmeRiaRepositoryFactory
import app.di.SolmeRiaServiceFactory
import app.di.GiphyRepositoryFactory
import app.di.MediaPlayerServicePresenterFactory
import app.di.PostsV2CacheFactory
import app.di.PostsRepositoryV2Factory
import app.di.PostsRepositoryFactory
import app.di.PostsModule
import app.di.CommentsRepositoryFactory
import app.di.StickersRepositoryFactory
import app.di.StickersServiceFactory
import app.di.RallavikServiceFactory
import app.di.ArticleRepositoryFactory
import app.di.ArticleServiceFactory
import app.di.BaseActivity
import app.di.BaseFragment
import app.di.BaseService
import app.di.BaseViewModel
import app.di.BaseViewModelFactories
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory
import uk.co.valroro.disciple.core.repository.events.EventButtonMapper_Factory
import uk.co.valroro.disciple.core.repository.events.EventMapper_Factory
import uk.co.valroro.disciple.core.repository.events.EventsRepository_Factory
import android.app.Activity
import android.app.Application
import app.injection.PaywallViewModel
import app.ui.PurchaseCompleteHandler
import paywall.PurchaseFlow
import paywall.PaywallNavigation
import actionbar.ActionBarPresenter
import app.di.LogoutManager
import app.forceupgrade.ForceUpgradeDialogPresenter
import uk.co.valroro.activity.StartupActivityInjector
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.MainActivityInjector
import app.injection.HomeViewModel
import uk.co.valroro.disciple.core.repository.activities.ActivitiesConverter
import uk.co.valroro.disciple.core.repository.activities.ActivitiesRepository
import app.nav.AppNavigator
import app.nav.LogOutAction
import app.network.redirect.ConnectivityChecker
import app.ui.window.versionCode
import app.versioning.ForceUpgradeType
import app.versioning.SemanticVersion
import androidx.fragment.app.FragmentActivity
import browser.UrlLauncher
import stream.StreamActivity
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import app.account.EmailConfirmationChecker
import app.account.EmailConfirmationResender
import uk.co.valroro.feature.account.ui.EmailConfirmationFragment
import uk.co.valroro.feature.account.ui.EmailConfirmationFragmentMembersInjector
import android.app.Service
import app.di.MediaPlayerModule
import app.network.redirect.RedirectResolver
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import app.injection.StartupViewModel
import androidx.lifecycle.ViewModel
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import javax.inject.Provider
import uk.co.valroro.feature.onboarding.data.NetworkGetOnBoardingState
import uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation
import androidx.fragment.app.Fragment
import app.onboarding.DefaultPlayerFactory
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import uk.co.valroro.feature.onboarding.ui.OnBoardingActivity
import uk.co.valroro.feature.welcome.ui.WelcomeVideoActivity
import app.di.ClearAppData
import app.di.Installation
import app.ui.PaywallProvidersModule
import billing2.BillingClientWrapperFactory
import com.android.billingclient.api.BillingClient
import com.pubnub.api.PubNub
import di.AppConnectivityError
import gcm.GcmManager
import uk.co.valroro.api.MessageServiceInstantiate
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import uk.co.valroro.feature.paywall.data.Base64Encoder
import uk.co.valroro.feature.paywall.data.BillingErrorFactory
import uk.co.valroro.feature.paywall.data.PaywallCache
import uk.co.valroro.feature.paywall.data.PaywallMapper
import uk.co.valroro.feature.paywall.data.PaywallRepository
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper2
import account.cache.AccountCache
import account.cache.AccountMapper
import account.cache.AgreedLegalMapper
import account.cache.CustomValueMapper
import account.cache.GroupMapper
import account.cache.ImageFromApiMapper
import account.cache.ImageVersionMapper
import app.configuration.ConfigurationProvider
import app.di.SentryInitializer
import auth.AuthTokenStore
import auth.EncryptedPrefsFactory
import auth.SessionObserver
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import session.network.AuthInterceptor
import session.network.AuthenticatedClientFactory
import session.network.LocaleHeaderInterceptor
import session.network.NetworkModule
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.account.AccountStoreProxyImpl
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.startup.StartupConverter
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.feature.configuration.data.IsFreeApplicationUseCase
import uk.co.valroro.feature.configuration.data.NetworkGetConfiguration
import uk.co.valroro.feature.configuration.data.RawResourceBundledConfiguration
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.app.AppFeatures
import uk.co.valroro.disciple.core.repository.app.AppPubNubConfig
import uk.co.valroro.disciple.core.repository.app.AppRegistration
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.app.AppSections
import uk.co.valroro.disciple.core.service.config.BundledJsonFactoryImpl
import uk.co.valroro.disciple.core.service.config.ConfigurationService
import workers.IDiscipleWorkerFactory
import app.analytics.AccountEmailProvider
import app.analytics.FacebookLoggerFactory
import app.network.NetworkConnectivityFactory
import app.ui.ChannelModule
import app.ui.ClearDataLogoutHandler
import app.ui.PlaylistModule
import app.ui.PurchaseModule
import billing.PurchaseErrorMapper
import billing.PurchaseVerifyWorkScheduler
import app.login.LoginViewModel
import billing.PurchaseVerificationUseCase
import billing.RemotePurchaseVerifier
import billing.VerifyPurchaseRequest
import billing.purchase.PurchaseEvent
import billing.purchase.PurchaseLogger
import billing.purchase.PurchaseTracker
import java.net.URL
import paywall.BillingErrorMapper
import paywall.FragmentFieldsInjector
import paywall.FragmentInjector
import paywall.LegacyFragmentInjector
import paywall.ManageSubscriptionsFragment
import paywall.PaywallFragment
import paywall.PaywallUiEntity
import uk.co.valroro.feature.paywall.data.BillingFlowFactory
import uk.co.valroro.feature.paywall.data.BillingPurchaseFlow2
import uk.co.valroro.feature.paywall.data.PurchaseProcessor
import uk.co.valroro.feature.paywall.data.verify.VerifyPurchaseRxWorker
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivityInjector
import ui.ToastHelper
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.feature.sso.AuthorizationServiceFactory
import uk.co.valroro.feature.sso.DiscoveryFetcher
import uk.co.valroro.feature.sso.OpenidConnect
import uk.co.valroro.feature.sso.RedirectUriValidator
import uk.co.valroro.feature.sso.SSOViewModel
import uk.co.valroro.feature.sso.SsoAuthRequestFactory
import uk.co.valroro.feature.sso.SsoFeatureToggle
import app.confirmation.ConfirmedEmailViewModel
import app.feed.WallViewModelFactory
import app.members.filters.FieldSource
import app.members.filters.FilterSource
import app.members.filters.FieldType
import app.members.filters.FiltersStore
import app.wall.PostOnWallNavigator
import app.wall3.HottestLatestViewModel
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.feature.analytics.AnalyticsClient
import uk.co.valroro.feature.analytics.AnalyticsDbHelper
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.feature.analytics.InviteTracker
import uk.co.valroro.feature.analytics.SendBatchEventsRxWorker
import uk.co.valroro.feature.analytics.AnalyticsModule_ProvideAnalyticsUrlFactory
import uk.co.valroro.feature.analytics.AnalyticsModule_ProvideGetBundledAppIdFactory
import uk.co.valroro.feature.analytics.AnalyticsModule_ProvideGetUserIdFactory
import uk.co.valroro.feature.analytics.AnalyticsPacket
import uk.co.valroro.feature.analytics.AnalyticsUrlProvider
import notifications.BaseReceiver
import pushnotify.PushNotificationManager
import uk.co.valroro.gcm.GcmReceiver
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper
import uk.co.valroro.widgets.wall.group.HasScheduledPosts
import app.members.MembersViewModel
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsConverter
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.friendaccount.SendRequestError
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.messages.ConversationsFragment
import uk.co.valroro.domain.messages.ConversationsFragmentInjector
import uk.co.valroro.domain.messages.ChatFragment
import uk.co.valroro.domain.messages.ConversationCreateFragment
import uk.co.valroro.domain.messages.ConversationCreateFragmentInjector
import app.chat.view.FriendsViewModel
import uk.co.valroro.domain.messages.ViewModelMessages
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragmentVM
import app.account2.AccountViewModel
import app.menu.MoreMenuViewModel
import app.chat.AspectRatioFormatter
import app.chat.BroadcastPlayerFactory
import app.chat.ChatViewModel
import app.chat.LiveStreamViewModel
import uk.co.valroro.domain.livechat.data.GetLiveStreamRequiredSubscription
import app.onboarding.FragmentEditAccountViewFactory
import app.onboarding.OnBoardingAccountFragmentInjections
import app.onboarding.OnBoardingWebViewFragment
import uk.co.valroro.feature.onboarding.ui.NativeWebViewEventBus
import uk.co.valroro.feature.onboarding.ui.OnBoardingAccountFragment
import uk.co.valroro.fragment.MenuFragment
import uk.co.valroro.fragment.MenuFragmentInjector
import music.ui.MusicTrackViewModel
import app.music2.AlbumSubject
import uk.co.valroro.domain.music.trackview.MusicTrackFragment
import uk.co.valroro.domain.music.albums.MusicAlbumsFragment
import uk.co.valroro.application.ArchiveItemsDtoInOut

/**
 * The application component, written by hand in place of the one Dagger generates: it creates each of
 * the app's services once, on first use, and gives every activity a component of its own.
 */
import app.mediaviewer.MediaViewerFragment
import app.mediaviewer.VideoRepositoryInjector
import okhttp3.OkHttpClient
import ui.AnalyticsEvents
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.domain.video.MediaViewActivity
import uk.co.valroro.feature.archive.data.ArchiveImageMapper
import uk.co.valroro.feature.archive.data.ArchiveItemDownloader
import uk.co.valroro.feature.archive.data.ArchiveItemMapper
import uk.co.valroro.feature.archive.data.ArchiveMetadataMapper
import uk.co.valroro.feature.archive.data.ArchiveRepository
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment
import uk.co.valroro.feature.paywall.data.BillingPurchaseFlow
import uk.co.valroro.feature.paywall.data.NetworkGetInAppProducts
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductDialog
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductDialogFieldsInjector
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductViewModel
import uk.co.valroro.feature.archive.ui.ArchiveViewModel
import app.events.EventListFragmentInjector
import app.events.EventTimeFormatter
import app.events.EventViewFragmentInjector
import app.events.EventsViewModel
import app.events.TimeProvider
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsMapper
import uk.co.valroro.disciple.core.service.events.dto.TimeZoneDto
import uk.co.valroro.domain.events.EventListFragment
import uk.co.valroro.domain.events.EventViewFragment
import app.article.like.ArticleLikeViewModel
import app.feed.immersive.ImmersivePostAdapter
import app.feed.immersive.WallItemFactory
import app.mediaviewer.ExoPlayerFactory
import app.mediaviewer.ShareLinker
import app.player.MusicPlayerViewModel
import nav.ShareHelper
import ui.wallpaper.WallPagerImmersiveViewModel
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepository_Factory
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepositoryV2_Factory
import uk.co.valroro.domain.article.ArticleFragment
import uk.co.valroro.domain.image.ImageViewActivity
import uk.co.valroro.domain.music.player.MusicPlayerActivity
import uk.co.valroro.domain.video.PostVideoPlayerFragment
import uk.co.valroro.domain.video.PostVideoPlayerViewModel
import uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment
import app.account.delete.AccountDialogs
import app.account.delete.BackNavigation
import app.account.delete.ClearDataBinder
import app.account.delete.DeleteAccountFragment
import app.account.delete.DeleteAccountViewModel
import app.changeemail.ChangeEmailDialog
import app.changeemail.EmailChangeViewModel
import app.model.BaseDialogFragment
import app.model.ChangeNameDialogFragment
import app.model.ChangeNameViewModel
import app.settings.injection.SettingsViewModel
import app.ui.BackNavigationFragment
import uk.co.valroro.activity.PasswordresetActivity
import uk.co.valroro.domain.settings.NotificationSettingsFragment
import uk.co.valroro.domain.settings.NotificationSettingsViewModel
import uk.co.valroro.domain.settings.UserSettingsFragment
import uk.co.valroro.feature.settings.account.data.DeleteAccountNetwork
import uk.co.valroro.feature.settings.account.ui.DeleteAccountPageFactory
import app.members.directory.MemberDirectoryViewModel
import app.members.directory.MemberListItem
import app.members.filters.MembersSearchParamMapper
import uk.co.valroro.domain.members.directory.MembersDirectoryFragment
import uk.co.valroro.domain.members.filters.FiltersActivity
import uk.co.valroro.domain.members.filters.FiltersActivityVM
import app.listing.SearchArticlesFragmentInjector
import app.listing.SearchFragmentInjector
import app.listing.SearchMembersFragmentInjector
import app.listing.SearchViewModel
import groupinfo.GroupInfoViewModel
import invite.InviteViewModel
import uk.co.valroro.domain.groupInfo.GroupInfoFragment
import uk.co.valroro.domain.invite.InviteFragment
import android.view.View
import app.injection2.CommentsFragmentV2Injections
import app.injection2.CommentsViewModel2
import app.injection2.HostFragment
import mention.AtMentionWatcherFactory
import mk.AtMentionWatcher
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.mentions.MentionsRepositoryImpl
import uk.co.valroro.domain.mentions.AtMentionWatcherImpl
import uk.co.valroro.domain.post.CommentsFragmentV2
import uk.co.valroro.view.EditTextSelectable
import uk.co.valroro.domain.search.SearchArticlesFragment
import uk.co.valroro.domain.search.SearchFragment
import uk.co.valroro.domain.search.SearchMembersFragment
import uk.co.valroro.feature.archive.data.ArchiveSearchRepository

/**
 * Besides the entry points, the application component itself answers HottestLatestViewModel for
 * scheduled posts and fills push receivers, so both reach app-wide objects without any screen
 * scope. The constructor is private, so Builder, through builder(), is the only way to make one.
 */
class DaggerAppComponent private constructor(private val application: Application) : DiscipleEntryPoints(),
    HottestLatestViewModel.ScheduledPostsProvider,
    BaseReceiver.Injector {

    /** AppModule's providers; each object below comes through its factory in `app.di`, as Dagger's generated code calls them. */
    private val appModule = AppModule()

    /** The backend's address: the `server_url` resource, unless the [SERVER_URL_PROPERTY] setting names another. */
    val serverUrl: String by lazy { System.getProperty(SERVER_URL_PROPERTY) ?: application.getString(R.string.server_url) }

    /** The music lists come under "folders", "files" or "albums", which ArchiveItemsDtoInOut reads, as AppModule.gson registers it. */
    val gson by lazy { GsonFactory.gson(appModule, NetworkModule.provideGsonBuilder()) }

    /**
     * A single observer: AuthInterceptor is handed it inside retrofit, and
     * injectBaseActionBarActivity gives the same object to every action-bar screen, so both ends
     * hold one instance.
     */
    val sessionObserver by lazy { SessionObserver() }

    /**
     * One token store for the app. The authenticated client's interceptor, clearAppData, the SSO,
     * startup and paywall-gate view models, every redirect resolver and the web views' login
     * headers all hold this instance, so what one writes is what the others read.
     */
    val tokenStorage by lazy { AuthTokenStore(application, EncryptedPrefsFactory(application)) }

    /**
     * The Giphy API (GiphyServiceImpl gives each call its full address: api.giphy.com, or the
     * `cvgnation.giphyUrl` setting's). Its own plain client: the backend's AuthInterceptor would send
     * the session token to Giphy and take Giphy's 403 for an expired session.
     */
    val giphyService by lazy {
        // Retrofit will not build without a base URL, so serverUrl fills it even though each Giphy
        // call names its own address; the client comes from BaseClientFactory's builder with
        // nothing added, and the result is shared by every GIF picker's repository.
        GiphyServiceFactory.giphyService(appModule, NetworkModule.provideRetrofit(serverUrl, session.network.BaseClientFactory().createClientBuilder().build(), gson))
    }

    /**
     * The one authenticated Retrofit: every backend service, repository and the configuration
     * service below is created from it, so they all share its client and interceptors. Reading any
     * of them first builds this, and with it the token store and session observer.
     */
    override val retrofit by lazy {
        // The refresh API gets serverUrl and a Gson builder of its own but is never handed the
        // authenticated client, so a token refresh the interceptor makes does not pass through
        // that interceptor again.
        val refreshTokens = NetworkModule.provideSessionsApi(serverUrl, NetworkModule.provideGsonBuilder())
        val clientFactory = AuthenticatedClientFactory(
            AuthInterceptor(tokenStorage, refreshTokens, sessionObserver),
            LocaleHeaderInterceptor(application)
        )
        NetworkModule.provideRetrofit(serverUrl, NetworkModule.provideOkHttpClient(clientFactory), gson)
    }

    /**
     * Takes the bundled JSON source and retrofit; the four App* helpers inside appRepository, the
     * live-stream repository and the analytics packets' bundled app id all read through this one
     * service object.
     */
    val configurationService by lazy { ConfigurationService(application, BundledJsonFactoryImpl(application, gson), retrofit) }

    override val appRepository by lazy {
        AppRepository(
            configurationService,
            AppRegistration(configurationService),
            AppSections(configurationService),
            AppFeatures(configurationService),
            AppPubNubConfig(configurationService)
        )
    }

    override val groupsRepository by lazy { GroupsRepository(retrofit) }

    /**
     * One ImageFromApiMapper feeds both the account and the group mapper. Reading this repository
     * also builds uploadService, groupsRepository and tokenStorage, and through them retrofit, so
     * its first use pulls in the whole authenticated stack.
     */
    override val accountRepository by lazy {
        val imageMapper = ImageFromApiMapper(ImageVersionMapper())
        val accountMapper = AccountMapper(imageMapper, CustomValueMapper(), AgreedLegalMapper(), GroupMapper(imageMapper))
        AccountRepository(
            AccountServiceFactory.accountService(appModule, retrofit),
            uploadService,
            groupsRepository,
            tokenStorage,
            AccountStoreProxyImpl(AccountCache(application, accountMapper))
        )
    }

    val startupRepository by lazy { StartupRepository(retrofit, StartupConverter()) }

    /** Media uploads: S3 with the backend's credentials. */
    val uploadService by lazy { UploadServiceFactory.uploadService(appModule, retrofit, ApplicationHelperFactory.applicationHelper(appModule, application)) }

    val localDataStorage by lazy { LocalDataStorageFactory.localDataStorage(appModule, application) }

    /**
     * One configuration source over retrofit, shared by isPremiumApp, the onboarding state, every
     * SSO view model and each live stream's required-subscription check.
     */
    val getConfiguration by lazy { ConfigurationProvider.createConfiguration(NetworkGetConfiguration(retrofit)) }

    /**
     * Pairs the configuration bundled as a raw resource with getConfiguration; the startup, login,
     * paywall and paywall-gate view models all take this same instance.
     */
    val isPremiumApp by lazy { IsFreeApplicationUseCase(RawResourceBundledConfiguration(application), getConfiguration) }

    /**
     * The one arguments factory for push links, every deep-link executor, button navigation, the
     * menus and the notification centre; createFactory() makes a separate new one on each call
     * instead.
     */
    val deepLinkArgumentsFactory by lazy { DeepLinkArgumentsFactory() }

    /**
     * Push taps are resolved with the same arguments factory the screens use; the startup and main
     * screens get this handler, and pushNotificationManager is built on it.
     */
    val pushDeepLinkHandler by lazy { pushnotify.DeepLinkHandler(deepLinkArgumentsFactory) }

    /** Posts the push messages' notifications, which open the launcher with their deep link. */
    val pushNotificationManager by lazy { PushNotificationManager(application, pushDeepLinkHandler) }

    /** The push receiver's fields. */
    override fun inject(receiver: BaseReceiver) {
        (receiver as? GcmReceiver)?.let {
            // Any receiver that is not a GcmReceiver passes through with no field set, since the
            // safe cast gives null and let is skipped; the three objects set are the app's shared
            // ones.
            it.accountNotificationsRepository = accountNotificationsRepository
            it.notificationFactory = pushNotificationManager
            it.deepLinkArgumentsFactory = deepLinkArgumentsFactory
        }
    }

    val paywallCache by lazy {
        // Two separate Base64Encoder instances, one for PaywallMapper itself and one for its
        // nested PlanMapper.
        val mapper = PaywallMapper(application, Base64Encoder(), PaywallMapper.PlanMapper(application, Base64Encoder()), SubscriptionPlanMapper2())
        // The cache wraps a repository that reaches plans through retrofit and
        // billingClientFactory; purchaseSupplier is built on this one cache, so every paywall
        // reader rests on it.
        PaywallCache(PaywallRepository(retrofit, billingClientFactory, mapper))
    }

    /**
     * The one paywall source handed to the subscription, events, posts, archive, live-stream and
     * delete-account code and to every paywall-related view model here; featureConfig returns this
     * same object.
     */
    val purchaseSupplier by lazy { PaywallProvidersModule().providePaywall(paywallCache) }

    /** GroupFeedViewModel2's haptic engine and purchase supplier, under the names it reads them. */
    override val userSession by lazy { SchedulerFactory.scheduler(appModule, haptics.HapticEngineImpl(application)) }
    /**
     * A getter onto purchaseSupplier, so it never makes a second object.
     */
    override val featureConfig get() = purchaseSupplier

    /**
     * Built on the shared account repository and purchaseSupplier. PurchaseCompleteHandler, every
     * action-bar screen, the albums screen, the archive search screen and each immersive wall item
     * factory hold this same instance.
     */
    override val subscriptionRepository by lazy { SubscriptionRepository(accountRepository, purchaseSupplier) }

    /**
     * A single bus for the app. Settings, posts, comments, uploads, group info, the comment bar
     * and every action-bar screen are handed this same object, so whatever one of them posts on it
     * the others can receive.
     */
    override val eventBus by lazy { DiscipleEventBus() }

    /**
     * Built on the shared bus and a settings service over retrofit; action-bar screens,
     * notification settings and the change-name and change-email view models share this instance.
     */
    val settingsRepository by lazy { SettingsRepository(eventBus, SettingsServiceFactory.settingsService(appModule, application, retrofit)) }

    /**
     * One hashtags repository, used by every action bar, the immersive wall view models and
     * search.
     */
    override val hashtagsRepository by lazy { HashtagsRepositoryFactory.hashtagsRepository(appModule, HashtagsServiceFactory.hashtagsService(appModule, retrofit)) }

    /**
     * Shared by every action bar, the albums and track screens and the media player service's
     * presenter, so all of them work from one music repository.
     */
    val musicRepository by lazy { MusicRepositoryFactory.musicRepository(appModule, MusicServiceFactory.musicService(appModule, retrofit)) }

    /**
     * Built over a PubNub service on retrofit; messagingService's sync and every action-bar screen
     * share this one.
     */
    val pubNubRepository by lazy { PubNubRepositoryFactory.pubNubRepository(appModule, PubNubServiceFactory.pubNubService(appModule, retrofit)) }

    /** Each PubNub client is made with the keys known then (AppModule.createPubNub). */
    val messagingService by lazy {
        // Its PubNubSync draws on the app, PubNub and account repositories, so the first use of
        // messaging builds all three, and with them retrofit.
        appModule.messagingService(application, PubNubSyncFactory.pubNubSync(appModule, appRepository, pubNubRepository, accountRepository), gson)
    }

    /**
     * Wraps the shared messaging service once for every action-bar screen.
     */
    val messageServiceInstantiate by lazy { MessageServiceInstantiate(application, messagingService) }

    val liveStreamRepository by lazy {
        // Built on retrofit, the configuration, messaging and groups; chat, clearAppData, the
        // go-live view model, every action-bar screen and the broadcast messenger all share this
        // instance.
        LiveStreamRepository(retrofit, appRepository, configurationService, messagingService, groupsRepository, LiveStreamMessageParser(), application)
    }

    /** The go-live launcher's view model, new for each screen that asks, and the connectivity check it makes first. */
    override fun viewModelProvider() = Provider { uk.co.valroro.domain.livechat.LiveStreamNavigation.LiveStreamViewModel(liveStreamRepository) }
    /**
     * Returns the lazy checker below, so this function and the property hand out one object.
     */
    override fun connectivityChecker() = connectivityChecker

    /** The app's upload rate, which the broadcast screen shows while the artist streams. */
    val bandwidthSubject by lazy { bandwidth.BandwidthSubject(application) }

    val chatRepository by lazy {
        // One chat repository: every LiveStreamViewModel and ChatViewModel built below works on
        // this same instance, alongside the live streams and groups it takes.
        app.chat.ChatRepository(appRepository, messagingService, ChatServiceFactory.chatService(appModule, retrofit), liveStreamRepository, gson, groupsRepository)
    }
    val accountNotificationsRepository by lazy {
        // Built over messaging and the startup and app repositories. The home view model, the more
        // menu, the messages view model, clearAppData, the push receiver and action-bar screens
        // share it, and notificationsRepository returns it too.
        AccountNotificationsRepositoryFactory.accountNotificationsRepository(appModule, messagingService, gson, startupRepository, appRepository)
    }

    /** The main screen's badge counts and start tabs, new for each screen that asks. */
    val homeViewModel = Provider { HomeViewModel(appRepository, startupRepository, accountNotificationsRepository, activitiesRepository) }

    /**
     * One conversations repository for the main screen, messages, new conversations, the members
     * directory and search.
     */
    override val conversationsRepository by lazy { ConversationsRepositoryFactory.conversationsRepository(appModule, ConversationServiceFactory.conversationService(appModule, retrofit)) }

    val activitiesRepository by lazy { ActivitiesRepository(retrofit, ActivitiesConverter()) }

    /**
     * One error signal object, shared by the friends pager, group info, the albums screen and
     * every action-bar screen.
     */
    val appConnectivityError by lazy { AppConnectivityError() }

    /**
     * The push manager holds its own Installation over the application; clearAppData, the register
     * screen and every action-bar screen share this one manager.
     */
    val gcmManager by lazy { GcmManager(Installation(application), GcmRepositoryFactory.gcmRepository(appModule, GcmServiceFactory.gcmService(appModule, retrofit))) }

    val clearAppData by lazy {
        // Given local storage, the push manager, the account, groups, live-stream and notification
        // repositories and the token store; logoutManager and the delete-account dialogs'
        // ClearDataBinder both use this one instance.
        ClearAppData(localDataStorage, gcmManager, accountRepository, groupsRepository, liveStreamRepository, accountNotificationsRepository, tokenStorage)
    }

    /** The splash router's view model, new for each screen that asks. */
    val startupViewModel = Provider {
        // Each get() builds a new view model, but all ten arguments are the app's shared objects,
        // so two splash screens would differ only in the view model itself.
        StartupViewModel(
            accountRepository, appRepository, purchaseSupplier, startupRepository, isPremiumApp, tokenStorage,
            application, localDataStorage, pushDeepLinkHandler, deepLinkArgumentsFactory
        )
    }

    /** Opens the paywall; a purchase made there refreshes the subscription state. */
    override val paywallNavigationFactory: PaywallNavigation.Factory by lazy { PurchaseFlow.PurchaseFlowFactory(PurchaseCompleteHandler(subscriptionRepository)) }

    /**
     * The function form returns the lazy property's instance, so screens asking either way get one
     * factory and one PurchaseCompleteHandler.
     */
    override fun paywallNavigationFactory(): PaywallNavigation.Factory = paywallNavigationFactory

    /** The paywall gate each screen with the app's action bar checks on resume. */
    override fun getAppStateViewModel() = Provider { PaywallViewModel(purchaseSupplier, isPremiumApp, tokenStorage) }

    /**
     * Given a lambda rather than a built client, so the wrapper can start a new
     * BillingClient.Builder each time it needs one; the error factory is shared by all of them.
     */
    val billingClientFactory by lazy { BillingClientWrapperFactory(BillingErrorFactory()) { BillingClient.newBuilder(application) } }

    /**
     * The one purchase verifier, on retrofit, shared by the paywall and in-app product view
     * models, restoreOwnedSubscriptions and the background verification worker's impl().
     */
    val verifyPurchase by lazy { PlaylistModule.providePlaylist(PurchaseModule(), RemotePurchaseVerifier(retrofit, VerifyPurchaseRequest.RequestBodyMapper(), PurchaseErrorMapper())) }

    /**
     * One logger, whose email comes from an AccountEmailProvider over the account repository; the
     * register screen and purchaseLogger share it.
     */
    val eventLogger by lazy { FacebookLoggerFactory.createEmailAwareLogger(application, AccountEmailProvider(accountRepository)) }

    /**
     * One purchase logger for every PurchaseProcessor and PurchaseTracker made here.
     */
    val purchaseLogger by lazy { PurchaseLogger(eventLogger, PurchaseEvent.PurchaseEventFactory()) }

    /**
     * The paywall screen's view model, new for each screen that asks. No setting names a paywall mode, so every
     * tier the backend offers is shown; connectivity is checked by reaching the backend.
     */
    val paywallViewModel = Provider {
        // Each paywall view model gets its own PurchaseProcessor, channel and work scheduler,
        // while the verifier and logger inside them are the shared ones.
        val purchaseProcessor = PurchaseProcessor(verifyPurchase, ChannelModule.provideChannel(PurchaseModule(), PurchaseVerifyWorkScheduler(application)), purchaseLogger)
        // URL(serverUrl) is parsed on each get(), and throws MalformedURLException there if the
        // server address is not a valid URL.
        paywall.PaywallViewModel(
            application, purchaseSupplier, BillingPurchaseFlow2(billingClientFactory, BillingFlowFactory(), purchaseProcessor),
            PaywallUiEntity.PaywallUiEntityFactory(), isPremiumApp, NetworkConnectivityFactory.createMonitor(URL(serverUrl)), true
        )
    }

    /** No module sets the flag, so fragments keep Hilt's default for getContext() after they are detached. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /** What the background verification of a purchase runs with. */
    override fun impl() = VerifyPurchaseRxWorker.Impl(application, verifyPurchase, billingClientFactory, PurchaseTracker(purchaseLogger, billingClientFactory))

    /**
     * Holds clearAppData, the account repository and a new Installation; action-bar screens, the
     * subscriptions host and the user settings all log out through this one instance.
     */
    val logoutManager by lazy { LogoutManager(clearAppData, accountRepository, Installation(application)) }

    /** The user settings' view model, new for each screen that asks. */
    val settingsViewModel = Provider {
        // Each get() builds a new settings view model with its own subscription text builder, over
        // the shared repositories and supplier.
        SettingsViewModel(application, accountRepository, appRepository, purchaseSupplier, SettingsViewModel.ManageSubscriptionTextBuilder(application))
    }

    val connectivityChecker by lazy { ConnectivityChecker(application) }

    /**
     * One posts service, behind both kinds of posts repository, every deep-link executor and the
     * post composer.
     */
    val postsService by lazy { PostsServiceFactory.postsService(appModule, retrofit) }

    /**
     * Comes from an AppModule method rather than a factory; membersRepository and every deep-link
     * executor share it.
     */
    val membersService by lazy { appModule.membersService(retrofit) }

    /**
     * Every AnalyticsEvents tracker made here is new, but each writes through this one repository,
     * as does every deep-link executor.
     */
    val analyticsRepository by lazy { AnalyticsRepository(appRepository, accountRepository, retrofit) }

    /**
     * One members repository for the members list, the directory, group info and filtersStore.
     */
    val membersRepository by lazy { MembersRepositoryFactory.membersRepository(appModule, membersService) }

    /**
     * Shared by the members, messages and friends view models and by every posts and comments
     * repository built here.
     */
    override val friendRequestsRepository by lazy { FriendRequestsRepository(retrofit, FriendRequestsConverter(), SendRequestError.Factory()) }

    /** Where the photos and videos the camera takes are saved. */
    override val fileProvider by lazy { media.MediaFileFactory(application) }

    override val friendAccountRepository by lazy {
        // One friend account repository, built on retrofit with its own converter.
        uk.co.valroro.disciple.core.repository.friendaccount.FriendAccountRepository(retrofit, uk.co.valroro.disciple.core.repository.friendaccount.FriendAccountConverter())
    }

    /** A member's followers and followed members, each list paged. */
    val solmeRiaRepository by lazy {
        SolmeRiaRepositoryFactory.solmeRiaRepository(appModule, SolmeRiaServiceFactory.solmeRiaService(appModule, retrofit))
    }

    /** The friends and followers pager's view model, new for each pager that asks. */
    val friendsPagerViewModel = Provider { friends.FriendsPagerViewModel(solmeRiaRepository, friendRequestsRepository, accountRepository) }

    /** The members list's view model, new for each screen that asks. */
    val membersViewModel = Provider { MembersViewModel(membersRepository, friendRequestsRepository) }

    /** Verifies the Play subscriptions the user already owns, as login does before it loads the user. */
    val restoreOwnedSubscriptions by lazy {
        // Shared by the login view model and every live-stream view model; its PurchaseTracker is
        // new but wraps the shared logger and billing factory.
        PurchaseVerificationUseCase(application, verifyPurchase, billingClientFactory, PurchaseTracker(purchaseLogger, billingClientFactory))
    }

    /** The login screen's view model, new for each screen that asks. */
    val loginViewModel = Provider { LoginViewModel(accountRepository, appRepository, purchaseSupplier, isPremiumApp, restoreOwnedSubscriptions) }

    /**
     * One factory, passed to every SSOViewModel the map below builds.
     */
    override val authorizationServiceFactory by lazy { AuthorizationServiceFactory(application) }

    /**
     * Builds a new checker on every call; confirmedEmail keeps the one made on its first read,
     * while the composer, the comments screen and the email dialog each get fresh ones.
     */
    override fun getCheckConfirmedEmail() = EmailConfirmationChecker(accountRepository, appRepository)

    /**
     * One onboarding state over retrofit and getConfiguration, shared by both onboarding view
     * models in the map below.
     */
    val onBoardingState by lazy { NetworkGetOnBoardingState(retrofit, getConfiguration) }

    /**
     * A new factory on every call, separate from the shared deepLinkArgumentsFactory.
     */
    override fun createFactory() = DeepLinkArgumentsFactory()

    /** The messaging screens' view model, new for each screen that asks. */
    val messagesViewModel = Provider {
        // One Provider, handed to both the conversations and the chat screens; each get() still
        // makes a new view model over the shared repositories.
        ViewModelMessages(conversationsRepository, friendRequestsRepository, accountRepository, accountNotificationsRepository, retrofit, deepLinkArgumentsFactory)
    }
    /** The events of the invite links, queued for the analytics server. */
    val inviteTracker by lazy { InviteTracker(analyticsClient) }

    /** The more menu's view model, new for each screen that asks. */
    val moreMenuViewModel = Provider { MoreMenuViewModel(appRepository, accountNotificationsRepository, inviteTracker, deepLinkArgumentsFactory) }

    /**
     * Returns the shared lazy repository rather than a new one.
     */
    override fun accountRepository() = accountRepository

    /** The onboarding account form's view model, new for each form that asks. */
    override fun accountViewModelProvider() = Provider { AccountViewModel(accountRepository) }

    /** The view models that screens get from their default factory, by class. */
    private val viewModels: Map<Class<*>, Provider<ViewModel>> = mapOf(
        NotificationCentreFragmentVM::class.java to Provider {
            // A new view model and tracker each time, over the shared activities and startup
            // repositories.
            NotificationCentreFragmentVM(application, activitiesRepository, ui.AnalyticsEvents(analyticsRepository), startupRepository)
        },
        OnBoardingNavigation.OnBoardingNavViewModel::class.java to Provider { OnBoardingNavigation.OnBoardingNavViewModel(onBoardingState) },
        FiltersActivityVM::class.java to Provider { FiltersActivityVM(filtersStore) },
        OnBoardingAccountFragment.OnBoardingAccountViewModel::class.java to Provider { OnBoardingAccountFragment.OnBoardingAccountViewModel(onBoardingState) },
        SSOViewModel::class.java to Provider {
            // Each SSO view model gets its own request factory, redirect check, discovery fetcher
            // and OpenID client, but the shared configuration, token store and authorization
            // service factory.
            val authRequests = SsoAuthRequestFactory(getConfiguration, RedirectUriValidator(application), DiscoveryFetcher())
            SSOViewModel(application, getConfiguration, OpenidConnect(getConfiguration, retrofit), authRequests, tokenStorage, authorizationServiceFactory)
        },
        ArchiveViewModel::class.java to Provider {
            // Needs viewModelSavedStateHandle to hold this view model's handle, which
            // ViewModelScope.Builder.savedStateHandle stores just before; if no handle was ever
            // stored, !! throws NullPointerException. Each archive view model gets a new
            // ArchiveRepository but the shared downloader.
            ArchiveViewModel(application, viewModelSavedStateHandle!!, archiveRepository(), archiveItemDownloader, AnalyticsEvents(analyticsRepository))
        },
        PostVideoPlayerViewModel::class.java to Provider {
            // Same handle rule as the archive entry; the video repository is shared, while
            // postsRepository() builds a new posts repository, and with it a new
            // postsRepositoryV2, for each player.
            PostVideoPlayerViewModel(application, viewModelSavedStateHandle!!, videoRepository, postsRepository())
        },
        BuyInAppProductViewModel::class.java to Provider {
            // Builds its own PurchaseProcessor exactly as the paywall view model does, but pairs
            // it with BillingPurchaseFlow rather than BillingPurchaseFlow2, and loads products
            // through retrofit and the billing factory.
            val purchaseProcessor = PurchaseProcessor(verifyPurchase, ChannelModule.provideChannel(PurchaseModule(), PurchaseVerifyWorkScheduler(application)), purchaseLogger)
            BuyInAppProductViewModel(NetworkGetInAppProducts(retrofit, billingClientFactory), BillingPurchaseFlow(billingClientFactory, purchaseProcessor))
        },
        NotificationSettingsViewModel::class.java to Provider { NotificationSettingsViewModel(settingsRepository) },
    )

    private val viewModelFactories by lazy {
        // Each class in viewModels maps to true, so Hilt's factory builds exactly those classes
        // through ViewModelScope's builder and passes any other class to the screen's delegate
        // factory. Lazy, so one ViewModelScope and one builder serve every activity and fragment.
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModels.mapValues { true }, ViewModelScope().Builder())
    }

    /** The component of one view model: it hands out the view models above. */
    private inner class ViewModelScope : BaseViewModelFactories() {
        /**
         * Hands Hilt the outer class's map, so the scope and the class share one set of providers.
         */
        override fun getHiltViewModelMap() = viewModels

        /**
         * No view model here is built with assisted arguments.
         */
        override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()

        inner class Builder : ViewModelComponentBuilder {
            // Stores the handle in the outer class's field, where the archive and video player
            // entries read it when Hilt asks for the view model right after building; the field is
            // shared, so it keeps whichever handle came last.
            override fun savedStateHandle(handle: androidx.lifecycle.SavedStateHandle) = apply { viewModelSavedStateHandle = handle }

            // The lifecycle is dropped; nothing here registers to learn when a view model is
            // cleared.
            override fun viewModelLifecycle(lifecycle: dagger.hilt.android.ViewModelLifecycle) = this

            // Returns the same ViewModelScope each time, so every view model is built from one
            // scope object.
            override fun build(): ViewModelComponent = this@ViewModelScope
        }
    }

    /**
     * One startup service, set up with the app repository on first read.
     */
    override val startupService by lazy { SentryInitializer(application, appRepository) }

    override val workerFactory by lazy { IDiscipleWorkerFactory() }

    /** The application has no injected fields of its own. */
    override fun inject(entryPoint: DiscipleApplication.EntryPoint) {
    }

    /**
     * A new builder on each call; the service handed in is not kept, and build() makes a new
     * ServiceScope.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
        override fun service(service: Service) = this

        override fun build(): ServiceComponent = ServiceScope()
    }

    /** What a service's component gives the service it belongs to. */
    private inner class ServiceScope : BaseService() {
        /**
         * Only MediaPlayerService3 is filled: a presenter over the shared music repository and a
         * redirect resolver over the token store, both new for each service.
         */
        override fun inject(service: MediaPlayerService3) {
            service.presenter = MediaPlayerServicePresenterFactory.mediaPlayerServicePresenter(MediaPlayerModule(), musicRepository)
            service.redirectHeadRequest = RedirectResolver(tokenStorage)
        }
    }

    /**
     * The SavedStateHandleHolder is not kept; each build() makes a new RetainedComponent with a
     * lifecycle of its own.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this

        override fun build(): ActivityRetainedComponent = RetainedComponent()
    }

    private inner class RetainedComponent : BaseViewModel() {

        /**
         * One retained lifecycle per retained component, returned unchanged every time Hilt asks.
         */
        private val lifecycle = RetainedLifecycleImpl()

        override fun getActivityRetainedLifecycle() = lifecycle

        /**
         * A fresh builder per call. activity() must run before build(), since reading the lateinit
         * earlier throws UninitializedPropertyAccessException; each build() makes a new
         * ActivityScope, so its deepLinkExecutor is new too.
         */
        override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
            private lateinit var activity: Activity

            override fun activity(activity: Activity) = apply { this.activity = activity }

            override fun build(): ActivityComponent = ActivityScope(activity)
        }
    }

    /** What an activity's component gives the screen it belongs to, and the components of its fragments. */
    private inner class ActivityScope(val activity: Activity) : BaseActivity(), StreamActivity.Injector {

        /**
         * A getter, so every read makes a new fullscreen listener; the cast throws
         * ClassCastException when the activity is not a FragmentActivity.
         */
        override val enableImmersiveMode get() = webview.ActivityFullscreenListener(activity as FragmentActivity)
        /**
         * Also new on every read, opening external links through a UrlLauncher bound to this
         * activity.
         */
        override val openUrlAction get() = webview.ExternalUrlHandler(activity, UrlLauncher(activity))

        /** The GIF picker: a repository of its own, whose list of results lives as long as the screen. */
        override fun injectGiphyActivity(activity: uk.co.valroro.domain.giphy.GiphyActivity) {
            activity.giphyRepository = GiphyRepositoryFactory.giphyRepository(appModule, giphyService)
        }

        /**
         * Both magic-link screens get exactly what every action-bar screen gets and nothing more.
         */
        override fun injectMagicLinkEmail(activity: MagicLinkEmailActivity) = injectBaseActionBarActivity(activity)

        /** The group picker has only the fields of a screen with the app's action bar. */
        override fun injectSelectGroupActivity(_activity: uk.co.valroro.domain.groupselect.SelectGroupActivity) = injectBaseActionBarActivity(_activity)

        override fun injectMagicLinkCode(activity: MagicLinkCodeActivity) = injectBaseActionBarActivity(activity)

        /** The image gallery has no members of its own to fill. */
        override fun injectImageViewActivity(activity: ImageViewActivity) = Unit

        /** The music player: the services of a screen with the app's action bar, and its view model, which binds the player service. */
        override fun inject(entryPoint: MusicPlayerActivity.EntryPoint) {
            injectBaseActionBarActivity(entryPoint)
            // Set after the action-bar fields; each get() on this Provider makes a new player view
            // model.
            entryPoint.viewModelProvider = Provider { MusicPlayerViewModel() }
        }

        /** The media viewer has no members of its own to fill; its pages get the video repository through their fragment. */
        override fun injectMediaViewActivity(_activity: MediaViewActivity) = Unit

        /** The profile fields editor has only the fields of a screen with the app's action bar. */
        override fun injectEditAccount(entryPoint: uk.co.valroro.domain.account.EditAccountActivity.EntryPoint) = injectBaseActionBarActivity(entryPoint)
        override fun injectPasswordReset(activity: PasswordresetActivity) = injectBaseActionBarActivity(activity)

        /**
         * Reading it casts the activity, and throws ClassCastException when it is not a
         * FragmentActivity.
         */
        private val screen get() = activity as FragmentActivity

        /** One for the activity and its fragments; it registers for activity results, so it is made while the activity is created. */
        val deepLinkExecutor by lazy {
            // Built from this activity with the app's version code and the shared posts, members
            // and analytics objects. injectBaseActionBarActivity reads it during injection, and
            // the menu fragment uses this instance rather than one of its own.
            DeepLinkExecutor.ActivityModule().provide(
                screen, application.versionCode.toInt(), postsService, membersService, analyticsRepository, deepLinkArgumentsFactory
            )
        }

        override fun inject(activity: StartupActivity.EntryPoint) {
            // The startup router gets a navigator made for this activity, and the startup screen's
            // view models come from the startupViewModel Provider, each get() a new one.
            app.injection.StartupActivityInjector.injectStartupRouter(activity, AppNavigator.create(activity))
            app.injection.StartupActivityInjector.injectStartupNavigator(activity, pushDeepLinkHandler)
            app.injection.StartupActivityInjector.injectStartupProvider(activity, startupViewModel)
            // The upgrade checker gets a version parser over versionName, read from the package
            // manager when this runs, and the shared configuration service; the presenter opens
            // links through a UrlLauncher on this activity.
            app.injection.StartupActivityInjector.injectStartupPresenter(activity, ForceUpgradeDialogPresenter(
                activity, UrlLauncher(activity), ForceUpgradeType.ForceUpgradeChecker(SemanticVersion.VersionParser(versionName), configurationService)
            ))
        }

        /** The member filters screen edits the app's one filters store, under its own action bar. */
        override fun inject(activity: memberfilters.BaseActivity) {
            // The filters screen's action bar gets a navigator made for this activity.
            activity.actionBarPresenter = ActionBarPresenter(musicRepository, hashtagsRepository, AppNavigator.create(activity))
            // Only FiltersActivity gets the store, and it is the same FiltersStore instance that
            // the walls, the members directory, group info and FiltersActivityVM hold.
            if (activity is FiltersActivity) activity.filtersDataSource = filtersStore
        }

        /**
         * The welcome image screen is not given the action-bar fields: only a navigator, the app
         * repository and the connectivity checker.
         */
        override fun inject(activity: WelcomeImageActivity.EntryPoint) {
            activity.navigationHandler = AppNavigator.create(activity)
            activity.appRepository = appRepository
            activity.network = connectivityChecker
        }

        /**
         * StreamActivity calls this from its context-available listener, through
         * generatedComponent() cast to Injector, so every stream screen gets the action-bar fields
         * as soon as its context exists; the terms-and-policy screen also gets the connectivity
         * checker.
         */
        override fun inject(activity: StreamActivity) {
            injectBaseActionBarActivity(activity)
            if (activity is TermsPolicyActivity) activity.network = connectivityChecker
        }

        override fun inject(activity: RegisterUserActivity.EntryPoint) {
            // One navigator serves both navigationHandler and the action bar.
            val navigator = AppNavigator.create(activity)
            // The register screen takes the login Provider, so each get() gives it a new
            // LoginViewModel.
            activity.viewModelProvider = loginViewModel
            activity.appRepository = appRepository
            activity.actionBarComponent = ActionBarPresenter(musicRepository, hashtagsRepository, navigator)
            activity.gcmManager = gcmManager
            activity.navigationHandler = navigator
            activity.mToastHelper = ToastHelper()
            activity.facebookLogger = eventLogger
            activity.isSSOEnabled = SsoFeatureToggle()
        }

        override fun inject(activity: MainActivity.EntryPoint) {
            // Action-bar fields first, then the main screen's own through MainActivityInjector;
            // homeViewModel goes in through injectAuthProvider, so each get() makes a new
            // HomeViewModel.
            injectBaseActionBarActivity(activity)
            app.injection.MainActivityInjector.injectAuthProvider(activity, homeViewModel)
            app.injection.MainActivityInjector.injectConversationsRepository(activity, conversationsRepository)
            app.injection.MainActivityInjector.injectMainNavigator(activity, pushDeepLinkHandler)
        }

        /** A live-stream screen gets the live streams and accounts; the broadcast screen its bandwidth, orientation and control-channel helpers. */
        override fun inject(activity: app.chat.BaseActivity) {
            activity.liveStreamRepository = liveStreamRepository
            activity.accountRepository = accountRepository
            activity.localDataStorage = localDataStorage
            // Other live-stream screens get no broadcast helpers; for the artist screen the
            // orientation checker and messenger are new, while bandwidthSubject is the app's one.
            if (activity is uk.co.valroro.domain.livechat.ArtistBroadcastActivity2) {
                activity.sensorOrientationChecker = app.nav.SensorOrientationChecker(activity)
                activity.bandwidthSubject = bandwidthSubject
                activity.artistStreamMessenger = messaging.StreamMessenger(liveStreamRepository)
            }
        }

        /** The services every screen with the app's action bar is handed. */
        fun injectBaseActionBarActivity(activity: BaseActionBarActivity) {
            // One navigator per call, shared by navigationHandler and the action bar presenter, so
            // both drive this same activity.
            val navigator = AppNavigator.create(activity)
            activity.navigationHandler = navigator
            activity.pubnubRepository = pubNubRepository
            activity.liveStreamRepository = liveStreamRepository
            activity.clearAppDataAndLogout = logoutManager
            // Reading the activity scope's lazy executor here builds it during injection.
            activity.deepLinkExecutor = deepLinkExecutor
            activity.eventBus = eventBus
            // The cast throws ClassCastException if the application is not a DiscipleApplication.
            activity.discipleApplication = application as DiscipleApplication
            activity.localDataStorage = localDataStorage
            activity.settingsRepository = settingsRepository
            activity.hashtagsRepository = hashtagsRepository
            activity.subscriptionRepository = subscriptionRepository
            activity.musicRepository = musicRepository
            activity.startupRepository = startupRepository
            activity.messageServiceInstantiate = messageServiceInstantiate
            activity.actionBarComponent = ActionBarPresenter(musicRepository, hashtagsRepository, navigator)
            activity.accountRepository = accountRepository
            activity.accountNotificationRepository = accountNotificationsRepository
            activity.appConnectivityError = appConnectivityError
            activity.gcmManager = gcmManager
            activity.pushNavigator = LogOutAction(activity)
            activity.appRepository = appRepository
            activity.messagingService = messagingService
            // The same SessionObserver the authenticated client's AuthInterceptor was given.
            activity.sessionObserver = sessionObserver
        }

        /**
         * Activities and fragments both return the app's one lazy factory, so every screen's view
         * models come from the same map.
         */
        override fun getHiltInternalFactoryFactory() = viewModelFactories

        /**
         * A fresh builder per call; fragment() must run before build(), which ties the new
         * FragmentScope to this activity's scope.
         */
        override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
            private lateinit var fragment: Fragment

            override fun fragment(fragment: Fragment) = apply { this.fragment = fragment }

            override fun build(): FragmentComponent = FragmentScope(this@ActivityScope, fragment)
        }

        override fun injectWelcomeVideoActivity(welcomeVideoActivity: WelcomeVideoActivity.EntryPoint) {
            // A new player factory for each welcome video screen.
            welcomeVideoActivity.exoPlayerFactory = DefaultPlayerFactory()
        }

        /** The onboarding screen has no injected fields; its component serves its fragments. */
        override fun injectActivity(onBoardingActivity: OnBoardingActivity.EntryPoint) {
        }

        override fun injectPaywallActivity(paywallActivity: PaywallActivity.EntryPoint) {
            // Each get() on paywallViewModel makes a new paywall view model.
            paywall.PaywallActivityInjector.injectPaywallViewModelProvider(paywallActivity, paywallViewModel)
        }
    }

    /** What a fragment's component gives the fragment it belongs to. */
    private inner class FragmentScope(val activityScope: ActivityScope, val fragment: Fragment) : BaseFragment(),
        ConversationsFragmentInjector,
        ConversationCreateFragmentInjector,
        MenuFragmentInjector,
        BaseDialogFragment.Injector,
        app.injection2.FragmentInjector {

        /** A post's comments: the screen's fields, through CommentsFragmentV2Injections' setters. */
        override fun injectCommentsFragment(commentsFragmentV2: CommentsFragmentV2) {
            // One navigator for this fragment's activity, reused by the button navigation below;
            // the cast throws ClassCastException for an activity that is not a FragmentActivity.
            val navigator = AppNavigator.create(activityScope.activity as FragmentActivity)
            CommentsFragmentV2Injections.setAccountRepository(commentsFragmentV2, accountRepository)
            CommentsFragmentV2Injections.setAnalyticsEventsFacade(commentsFragmentV2, AnalyticsEventsFacade(analyticsClient))
            CommentsFragmentV2Injections.setAppRepository(commentsFragmentV2, appRepository)
            // buttonNavigation uses this fragment's own deep-link executor, built on its first
            // use.
            CommentsFragmentV2Injections.setButtonNavigation(commentsFragmentV2, buttonNavigation(navigator))
            CommentsFragmentV2Injections.setCommentsRepository(commentsFragmentV2, commentsRepository)
            CommentsFragmentV2Injections.setDeepLinkExecutor(commentsFragmentV2, deepLinkExecutor)
            CommentsFragmentV2Injections.setEventBus(commentsFragmentV2, eventBus)
            CommentsFragmentV2Injections.setTmHelper(commentsFragmentV2, userSession)
            CommentsFragmentV2Injections.setTmFactory(commentsFragmentV2, paywallNavigationFactory)
            CommentsFragmentV2Injections.setViewModelKeyProvider(commentsFragmentV2, PostOnWallNavigator())
            CommentsFragmentV2Injections.setPostsCache(commentsFragmentV2, postsV2Cache)
            // postsRepositoryV2 is a getter, so this screen gets a new repository, apart from the
            // one commentsRepository was built with; the posts cache behind both is the shared
            // one.
            CommentsFragmentV2Injections.setPostsRepository(commentsFragmentV2, postsRepositoryV2)
            CommentsFragmentV2Injections.setYmHelper(commentsFragmentV2, confirmedEmail)
        }

        /** The comment bar: its composer's view model, and the @mention watcher on its text for as long as its view lives. */
        override fun injectFragment(fragment: HostFragment) {
            fragment.discipleEventBus = eventBus
            // create() reads viewLifecycleOwner, which throws IllegalStateException unless the
            // fragment has a view, so it must be called between onCreateView and onDestroyView;
            // each watcher gets its own ConnectivityChecker.
            fragment.atMentionWatcherFactory = object : AtMentionWatcherFactory {
                override fun create(rootView: View, editText: EditTextSelectable, itemId: Long): AtMentionWatcher =
                    AtMentionWatcherImpl(rootView, editText, mentionsRepository, appRepository, ConnectivityChecker(application), itemId)
                        .also { fragment.viewLifecycleOwner.lifecycle.addObserver(it) }
            }
            fragment.viewModelProvider = Provider {
                // Each view model gets a new preview card repository, while stickers, comments,
                // accounts, the posts cache and confirmedEmail are the shared ones.
                CommentsViewModel2(application, stickersRepository, commentsRepository, accountRepository, previewCardRepository(), eventBus, postsV2Cache, confirmedEmail)
            }
        }

        override fun getHiltInternalFactoryFactory() = viewModelFactories

        /** The deep links of this fragment's own screen. */
        private val deepLinkExecutor by lazy {
            // One executor per fragment scope, built with the fragment rather than the activity;
            // the menu fragment is the one screen here that uses the activity's instead.
            DeepLinkExecutor.FragmentModule().provide(
                fragment, application.versionCode.toInt(), postsService, membersService, analyticsRepository, deepLinkArgumentsFactory
            )
        }

        /** The buttons of this fragment's screen, opening through [navigator] and its deep links. */
        private fun buttonNavigation(navigator: AppNavigator) =
            ButtonNavigation_Factory.newInstance(fragment, navigator, deepLinkExecutor, deepLinkArgumentsFactory, UrlLauncher(activityScope.activity))

        override fun inject(dialog: EmailConfirmationFragment.EmailConfirmationDialog) {
            EmailConfirmationFragmentMembersInjector.injectAccountRepository(dialog, accountRepository)
            // getCheckConfirmedEmail() builds a new checker here, and each get() on the presenter
            // Provider a new view model with its own resender on retrofit.
            EmailConfirmationFragmentMembersInjector.injectFactory(dialog, getCheckConfirmedEmail())
            EmailConfirmationFragmentMembersInjector.injectPresenter(dialog, Provider { EmailConfirmationFragment.EmailConfirmationViewModel(accountRepository, EmailConfirmationResender(retrofit)) })
        }

        override fun injectFragment(manageSubscriptionsFragmentHost: ManageSubscriptionsFragment.ManageSubscriptionsFragmentHost) {
            // Each get() on paywallViewModel makes a new view model; the log-out handler wraps the
            // shared logoutManager.
            FragmentFieldsInjector.injectPaywallViewModelProvider(manageSubscriptionsFragmentHost, paywallViewModel)
            FragmentFieldsInjector.injectLogOutAction(manageSubscriptionsFragmentHost, ClearDataLogoutHandler(logoutManager))
            FragmentFieldsInjector.injectPaywallErrorMapper(manageSubscriptionsFragmentHost, BillingErrorMapper(application))
            FragmentFieldsInjector.injectDeleteAccountFragmentProvider(manageSubscriptionsFragmentHost, BackNavigationFragment.BackNavigationFragmentFactory())
        }

        override fun injectActivity(base: PaywallFragment.Base) {
            // The legacy paywall base gets the same paywallViewModel Provider as the subscriptions
            // host.
            LegacyFragmentInjector.injectPaywallViewModelProvider(base, paywallViewModel)
        }

        /** A wall gets the app's posts and accounts, and navigation and deep links of its own screen. */
        override fun inject(fragment: WallFragmentV2.EntryPoint) = injectWall(fragment)

        /** A member's wall is a wall with the same fields. */
        override fun inject(fragment: uk.co.valroro.domain.wall.account.AccountWallFragmentV2.EntryPoint) = injectWall(fragment)

        /** The friends and followers pager and its tabs share one view model, made by the pager. */
        override fun inject(entryPoint: uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragment.EntryPoint) {
            entryPoint.viewModelProvider = friendsPagerViewModel
            entryPoint.appConnectivityError = appConnectivityError
        }

        override fun inject(fragment: friends.FriendsListFragment.FriendsListScreen) {
            fragment.appRepository = appRepository
            // Each list gets a new error dialog with its own message mapper over the application.
            fragment.friendRequestDialog = friends.FriendRequestErrorDialog(friends.FriendRequestErrorDialog.ErrorMessageMapper(application))
            fragment.viewModelProvider = friendsPagerViewModel
        }

        private fun injectWall(fragment: WallFragmentV2) {
            // The cast throws ClassCastException for an activity that is not a FragmentActivity;
            // the navigator is shared by navigationHandler and buttonNavigation.
            val screen = activityScope.activity as FragmentActivity
            val navigator = AppNavigator.create(screen)
            // The same FiltersStore the filters screen edits.
            fragment.filtersDataSource = filtersStore
            fragment.accountRepository = accountRepository
            // This fragment's own executor, not the activity's.
            fragment.deepLinkExecutor = deepLinkExecutor
            fragment.postsV2Cache = postsV2Cache
            fragment.inviteTracker = inviteTracker
            // Reads the postsRepositoryV2 getter, so each wall's factory holds a new repository
            // over the shared cache.
            fragment.wallVmFactory = WallViewModelFactory(application, accountRepository, postsRepositoryV2)
            fragment.postOnWallNavigation = PostOnWallNavigator()
            fragment.analyticsEventsFacade = AnalyticsEventsFacade(analyticsClient)
            fragment.buttonNavigation = buttonNavigation(navigator)
            fragment.navigationHandler = navigator
        }

        override fun inject(entryPoint: MembersFragment.EntryPoint) {
            entryPoint.appRepository = appRepository
            // requireActivity() throws IllegalStateException if the fragment is not attached.
            entryPoint.navigationHandler = AppNavigator.create(fragment.requireActivity())
            entryPoint.accountRepository = accountRepository
            entryPoint.viewModelProvider = membersViewModel
        }

        override fun inject(fragment: ConversationsFragment) {
            // The conversations list and chat share the messagesViewModel Provider.
            fragment.viewModelProvider = messagesViewModel
            fragment.accountRepository = accountRepository
        }

        override fun inject(entryPoint: ChatFragment.EntryPoint) {
            entryPoint.viewModelProvider = messagesViewModel
        }

        /** The new-conversation screen's friends and the conversation it starts. */
        override fun inject(fragment: ConversationCreateFragment) {
            fragment.viewModelProvider = Provider { FriendsViewModel(conversationsRepository) }
        }

        override fun inject(entryPoint: uk.co.valroro.domain.livechat.LiveStreamFragment.EntryPoint) {
            // Made once per injection and shared by every view model this Provider makes.
            val requiredSubscription = GetLiveStreamRequiredSubscription(getConfiguration, purchaseSupplier, SubscriptionPlanMapper(SubscriptionPlanMapper2()))
            entryPoint.liveStreamViewModelProvider = Provider {
                // Each live-stream view model shares chatRepository and restoreOwnedSubscriptions
                // but gets a new player factory and aspect-ratio formatter.
                LiveStreamViewModel(application, appRepository, liveStreamRepository, chatRepository, requiredSubscription,
                    BroadcastPlayerFactory(application), groupsRepository, AspectRatioFormatter(), restoreOwnedSubscriptions)
            }
            entryPoint.chatViewModelProvider = Provider { ChatViewModel(chatRepository) }
        }

        override fun inject(entryPoint: uk.co.valroro.domain.livechat.ArtistLiveStreamChatFragment.EntryPoint) {
            entryPoint.chatViewModelProvider = Provider { ChatViewModel(chatRepository) }
        }

        /** The post composer: the posts it sends and edits (media through S3), the account and its groups, and the email gate. */
        override fun inject(fragment: uk.co.valroro.domain.wall.addpost.PostOnWallFragment.EntryPoint) {
            // postsRepository() builds a new repository, and with it a new postsRepositoryV2, for
            // this composer.
            fragment.postsRepository = postsRepository()
            fragment.accountRepository = accountRepository
            fragment.appRepository = appRepository
            fragment.postsService = postsService
            // A new email-confirmation checker for this composer.
            fragment.emailConfirmation = getCheckConfirmedEmail()
        }

        override fun inject(fragment: app.dialog.PostSettingsDialogFragment) =
            app.dialog.PostSettingsDialogFields.injectAccountRepository(fragment, accountRepository)

        /**
         * The dialog's connection tester is the app's one bandwidthSubject, the same object the
         * broadcast screen gets.
         */
        override fun inject(fragment: app.dialog.BandwidthTestDialog) =
            app.dialog.BandwidthTestDialogFields.injectConnectionTester(fragment, bandwidthSubject)

        override fun inject(fragment: NotificationCentreFragment) {
            // The navigator comes from requireActivity(); the executor is this fragment's own and
            // the arguments factory the shared one.
            fragment.navigationHandler = AppNavigator.create(fragment.requireActivity())
            fragment.deepLinkArgumentsFactory = deepLinkArgumentsFactory
            fragment.deepLinkExecutor = deepLinkExecutor
        }

        override fun injectArchiveFolder(archiveFolderFragment: ArchiveFolderFragment.EntryPoint) {
            archiveFolderFragment.deepLinkArgumentsFactory = deepLinkArgumentsFactory
            archiveFolderFragment.urlNavAction = UrlLauncher(activityScope.activity)
            // The same downloader the archive view models use.
            archiveFolderFragment.archiveItemDownloader = archiveItemDownloader
            archiveFolderFragment.deepLinkExecutor = deepLinkExecutor
            // A new redirect resolver over the shared token store.
            archiveFolderFragment.redirectHeadRequest = RedirectResolver(tokenStorage)
        }

        /**
         * The retained viewer fragment gets the shared video repository.
         */
        override fun inject(_fragment: MediaViewerFragment.RetainedViewerFragment) =
            VideoRepositoryInjector.injectVideoRepository(_fragment, videoRepository)

        override fun injectMenuFragment(menuFragment: MenuFragment.EntryPoint) {
            menuFragment.viewModelProvider = moreMenuViewModel
            // Uses the activity scope's executor, unlike the other fragments here, so the menu's
            // deep links run against the activity.
            menuFragment.deepLinkExecutor = activityScope.deepLinkExecutor
            menuFragment.appRepository = appRepository
            menuFragment.deepLinkArgumentsFactory = deepLinkArgumentsFactory
            menuFragment.serverUrl = serverUrl
        }

        /** The account form is built here, while the fragment is attached, so its image picker registers in time. */
        override fun injectAccountFragment(onBoardingAccountFragment: OnBoardingAccountFragment.EntryFragment) {
            OnBoardingAccountFragmentInjections.setFactory(onBoardingAccountFragment, FragmentEditAccountViewFactory(onBoardingAccountFragment))
        }

        override fun injectFragment(fragment: OnBoardingWebViewFragment.Default) {
            // The event bus factory and the fragment get the same server address.
            fragment.nativeWebViewEventBusFactory = NativeWebViewEventBus.BusFactory(serverUrl)
            fragment.serverUrl = serverUrl
        }
        /** The events list gets the app's events and accounts, and navigation and deep links of its own screen. */
        override fun injectEventList(entryPoint: EventListFragment.EntryPoint) {
            val navigator = AppNavigator.create(activityScope.activity as FragmentActivity)
            EventListFragmentInjector.injectNavigator(entryPoint, eventTimeFormatter)
            // List and detail screens share the eventsViewModel Provider; each get() makes a new
            // view model over the one events repository.
            EventListFragmentInjector.injectLazyPresenter(entryPoint, eventsViewModel)
            EventListFragmentInjector.injectListPresenter(entryPoint, navigator)
            EventListFragmentInjector.injectDeepLinkExecutor(entryPoint, deepLinkExecutor)
            EventListFragmentInjector.injectButtonNavigation(entryPoint, buttonNavigation(navigator))
            EventListFragmentInjector.injectAccountRepository(entryPoint, accountRepository)
        }

        /** An event's detail screen, the same way, with the paywall for its premium buttons. */
        override fun injectEventView(entryPoint: EventViewFragment.EntryPoint) {
            val navigator = AppNavigator.create(activityScope.activity as FragmentActivity)
            EventViewFragmentInjector.injectNavigator(entryPoint, eventTimeFormatter)
            EventViewFragmentInjector.injectLazyPresenter(entryPoint, eventsViewModel)
            EventViewFragmentInjector.injectDeepLinkExecutor(entryPoint, deepLinkExecutor)
            EventViewFragmentInjector.injectButtonNavigation(entryPoint, buttonNavigation(navigator))
            EventViewFragmentInjector.injectViewModelFactory(entryPoint, paywallNavigationFactory)
            EventViewFragmentInjector.injectAccountRepository(entryPoint, accountRepository)
        }

        override fun inject(fragment: MusicAlbumsFragment) {
            // The albums screen shares the paywall navigation factory, the music and subscription
            // repositories and the error signal with the rest of the app.
            fragment.paywallNavigationFactory = paywallNavigationFactory
            fragment.repository = musicRepository
            fragment.subscriptionRepository = subscriptionRepository
            fragment.appConnectivityError = appConnectivityError
        }

        override fun inject(fragment: MusicTrackFragment) {
            // Each get() makes a new track view model over the shared music repository.
            fragment.viewModelProvider = Provider { MusicTrackViewModel(musicRepository) }
            fragment.downloadProgressMonitor = albumDownloads
            fragment.stringProvider = LogOutAction(activityScope.activity)
        }

        /** The immersive wall: its pager of posts, each post's elements, and its view model on a posts repository of its own. */
        override fun inject(fragment: WallPagerImmersiveFragment.EntryPoint) {
            val navigator = AppNavigator.create(activityScope.activity as FragmentActivity)
            // One item factory, shared by the pager helper and every view model the Provider below
            // makes.
            val itemFactory = WallItemFactory(application, subscriptionRepository)
            fragment.paywallNavigationFactory = paywallNavigationFactory
            fragment.analyticsEventsFacade = AnalyticsEventsFacade(analyticsClient)
            // Reads the facade just assigned, so that assignment must stay first; the adapter also
            // gets this fragment's executor and the shared video repository.
            fragment.immersiveWallPagerAdapter = ImmersivePostAdapter(fragment.analyticsEventsFacade, deepLinkExecutor, videoRepository, navigator)
            fragment.wallPagerHelper = itemFactory
            fragment.viewModelProvider = Provider {
                // Each view model gets a new posts repository.
                WallPagerImmersiveViewModel(application, accountRepository, hashtagsRepository, postsRepository(), groupsRepository, itemFactory)
            }
        }

        /** A post's video player: the app's Media3 player, the post's share links and the video analytics. */
        override fun inject(fragment: PostVideoPlayerFragment.EntryPoint) {
            // Each dependency is new for this fragment; ShareLinker is bound to the fragment
            // itself.
            app.mediaviewer.PostVideoPlayerFragmentInjector.injectFirstDependency(fragment, ExoPlayerFactory())
            app.mediaviewer.PostVideoPlayerFragmentInjector.injectSecondDependency(fragment, ShareLinker(fragment))
            app.mediaviewer.PostVideoPlayerFragmentInjector.injectThirdDependency(fragment, ShareHelper())
            app.mediaviewer.PostVideoPlayerFragmentInjector.injectFourthDependency(fragment, AnalyticsEvents(analyticsRepository))
        }

        /** An article: its likes through the article repository, its page from the backend. */
        override fun injectArticle(entryPoint: ArticleFragment.EntryPoint) {
            entryPoint.stringProvider = LogOutAction(activityScope.activity)
            // Each get() makes a new like view model over the shared article repository.
            entryPoint.viewModelProvider = Provider { ArticleLikeViewModel(articleRepository) }
            entryPoint.shareHelper = ShareHelper()
            entryPoint.serverUrl = serverUrl
            entryPoint.heptic = userSession
        }

        /** The members directory gets the app's member search and filters, and navigation of its own screen. */
        override fun inject(entryPoint: MembersDirectoryFragment.EntryPoint) {
            entryPoint.viewModelProvider = Provider {
                // The view model and filtersDataSource share the app's one FiltersStore.
                MemberDirectoryViewModel(membersRepository, filtersStore, conversationsRepository, MemberListItem.MemberItemMapper, MembersSearchParamMapper())
            }
            entryPoint.navigationHandler = AppNavigator.create(fragment.requireActivity())
            entryPoint.accountRepository = accountRepository
            entryPoint.filtersDataSource = filtersStore
        }

        /** A group's info screen joins, leaves and asks to join through the app's members repository. */
        override fun inject(entryPoint: GroupInfoFragment.EntryPoint) {
            // Each view model gets a new tracker but the shared members, groups and event bus.
            entryPoint.viewModelProvider = Provider { GroupInfoViewModel(membersRepository, groupsRepository, AnalyticsEvents(analyticsRepository), eventBus) }
            entryPoint.accountRepository = accountRepository
            entryPoint.appRepository = appRepository
            entryPoint.appConnectivityError = appConnectivityError
            entryPoint.filtersDataSource = filtersStore
            entryPoint.navigationHandler = AppNavigator.create(fragment.requireActivity())
        }

        override fun inject(entryPoint: InviteFragment.EntryPoint) {
            // Each get() makes a new invite view model; the tracker and connectivity checker are
            // the shared ones.
            entryPoint.viewModelProvider = Provider { InviteViewModel(application, accountRepository, inviteTracker, connectivityChecker) }
        }

        override fun injectSearchFragment(searchFragment: SearchFragment) {
            // The three search screens share the searchViewModel Provider; each get() builds a new
            // ArchiveSearchRepository along with its view model.
            SearchFragmentInjector.injectLazyPresenter(searchFragment, searchViewModel)
            SearchFragmentInjector.injectAccountRepository(searchFragment, accountRepository)
            SearchFragmentInjector.injectViewModelFactory(searchFragment, paywallNavigationFactory)
            SearchFragmentInjector.injectEventTracker(searchFragment, AnalyticsEvents(analyticsRepository))
        }

        override fun injectSearchMembersFragment(searchMembersFragment: SearchMembersFragment) {
            SearchMembersFragmentInjector.injectLazyPresenter(searchMembersFragment, searchViewModel)
            SearchMembersFragmentInjector.injectEventTracker(searchMembersFragment, AnalyticsEvents(analyticsRepository))
            SearchMembersFragmentInjector.injectAccountRepository(searchMembersFragment, accountRepository)
        }

        override fun injectSearchArticlesFragment(searchArticlesFragment: SearchArticlesFragment) {
            SearchArticlesFragmentInjector.injectLazyPresenter(searchArticlesFragment, searchViewModel)
            SearchArticlesFragmentInjector.injectViewModelFactory(searchArticlesFragment, paywallNavigationFactory)
            SearchArticlesFragmentInjector.injectEventTracker(searchArticlesFragment, AnalyticsEvents(analyticsRepository))
            SearchArticlesFragmentInjector.injectSubscriptionRepository(searchArticlesFragment, subscriptionRepository)
        }

        /**
         * Each dialog gets a new error mapper over the application.
         */
        override fun injectBuyInAppProductDialog(buyInAppProductDialog: BuyInAppProductDialog.EmptyDialog) =
            BuyInAppProductDialogFieldsInjector.injectPaywallErrorMapper(buyInAppProductDialog, BillingErrorMapper(application))

        /** The user settings: the account, its subscription state and log-out. */
        override fun inject(entryPoint: UserSettingsFragment.EntryPoint) {
            // Each get() on settingsViewModel makes a new settings view model; the shared
            // logoutManager goes in through injectUserSettingsRepository.
            app.settings.injection.UserSettingsFragmentInjector.injectViewModelProvider(entryPoint, settingsViewModel)
            app.settings.injection.UserSettingsFragmentInjector.injectUserId(entryPoint, serverUrl)
            app.settings.injection.UserSettingsFragmentInjector.injectUserSettingsRepository(entryPoint, logoutManager)
            app.settings.injection.UserSettingsFragmentInjector.injectAccountRepository(entryPoint, accountRepository)
        }

        /** The notification settings; their view model comes from the view models by class. */
        override fun inject(entryPoint: NotificationSettingsFragment.EntryPoint) {
            app.settings.injection.NotificationSettingsFragmentInjector.injectViewModelProvider(entryPoint, AnalyticsEvents(analyticsRepository))
            app.settings.injection.NotificationSettingsFragmentInjector.injectSettingsRepository(entryPoint, settingsRepository)
            app.settings.injection.NotificationSettingsFragmentInjector.injectAccountRepository(entryPoint, accountRepository)
        }

        /** The delete-account screen: its page from the paywall, the deletion, and clearing the app's data after it. */
        override fun inject(fragment: DeleteAccountFragment) {
            // One Provider goes to both the fragment and AccountDialogs; each get() makes a new
            // view model with its own page factory and network client.
            val viewModel = Provider {
                DeleteAccountViewModel(DeleteAccountPageFactory(application), purchaseSupplier, DeleteAccountNetwork(NetworkModule.provideGsonBuilder(), retrofit))
            }
            fragment.viewModelProvider = viewModel
            fragment.backNavigation = BackNavigation()
            // Two separate BackNavigation objects; ClearDataBinder wraps the app-wide
            // clearAppData.
            fragment.deletePageDialogs = AccountDialogs(viewModel, BackNavigation(), ClearDataBinder(clearAppData))
        }

        /** The settings' change-name and change-email dialogs. */
        override fun inject(dialog: BaseDialogFragment<*>) = when (dialog) {
            is ChangeNameDialogFragment -> dialog.viewModelProvider = Provider { ChangeNameViewModel(settingsRepository, accountRepository) }
            is ChangeEmailDialog -> inject(dialog)
            else -> Unit
        }

        /**
         * The when above smart-casts the dialog, so its call resolves to this overload rather than
         * recursing; change-name dialogs get their Provider there, and any other dialog gets
         * nothing.
         */
        override fun inject(dialog: ChangeEmailDialog) {
            dialog.viewModelProvider = Provider { EmailChangeViewModel(application, accountRepository, settingsRepository) }
        }
    }

    /**
     * One posts cache for the app: walls, the comments screen, comment view models and every posts
     * repository share it.
     */
    val postsV2Cache by lazy { PostsV2CacheFactory.postsV2Cache(appModule) }

    /** The events with the viewer's RSVP merged in; premium buttons are read against the paywall. */
    val eventsRepository by lazy {
        val eventMapper = EventMapper_Factory.newInstance(
            CommonImageVersionsMapper(), EventButtonMapper_Factory.newInstance(SubscriptionPlanMapper(SubscriptionPlanMapper2())), TimeZoneDto.Mapper()
        )
        // Built once; the view models of both events screens read this one repository.
        EventsRepository_Factory.newInstance(retrofit, eventMapper, AccountConverter(), purchaseSupplier)
    }

    /** The events screens' view model, new for each screen that asks. */
    val eventsViewModel = Provider { EventsViewModel(eventsRepository) }

    /** Event times in the event's zone and the viewer's, by the device clock. */
    val eventTimeFormatter by lazy { EventTimeFormatter(application, TimeProvider.SystemTimeProvider()) }
    /** The albums' download progress, one for the app, so every track list sees the same downloads. */
    val albumDownloads by lazy { AlbumSubject() }

    /**
     * A wall's posts: the backend's lists converted with the paywall's plans, each kept in the shared cache.
     * New for each wall that asks, as each keeps the list it shows (the home and profile walls load at once).
     */
    val postsRepositoryV2 get() =
        PostsRepositoryV2Factory.postsRepositoryV2(appModule, application, postsService, postsV2Cache, postUploadedRepositoryV2, eventBus, purchaseSupplier,
            SubscriptionPlanMapper(SubscriptionPlanMapper2()), friendRequestsRepository)

    /** The analytics batch worker's: the configuration's analytics URL as it is when the work runs, the event store, and packets with the bundled app id and the user's id. */
    override val analyticsUrlProvider get() = AnalyticsUrlProvider(AnalyticsModule_ProvideAnalyticsUrlFactory.provideAnalyticsUrl(appRepository))
    /**
     * A getter: each read opens a new helper over the application, and analyticsClient holds one
     * more of its own.
     */
    override val analyticsDbHelper get() = AnalyticsDbHelper(application)
    /**
     * Also new on each read, with the bundled app id from the configuration service and the user
     * id from the account repository.
     */
    override val analyticsPacketFactory get() = AnalyticsPacket.Factory(application,
        AnalyticsModule_ProvideGetBundledAppIdFactory.provideGetBundledAppId(configurationService),
        AnalyticsModule_ProvideGetUserIdFactory.provideGetUserId(accountRepository))

    /**
     * One client for the app; every AnalyticsEventsFacade and inviteTracker queue through it.
     */
    val analyticsClient by lazy { AnalyticsClient(AnalyticsDbHelper(application), SendBatchEventsRxWorker.Factory(application)) }

    /**
     * Field types map through the nested mappers; the walls, the directory, group info and the
     * filters screen share this one store.
     */
    val filtersStore by lazy { FiltersStore(membersRepository, FilterSource.FilterSourceMapper(FieldSource.FieldSourceMapper(FieldType.FieldTypeMapper()))) }

    /** One for the app, so a request for confirmation posted by a wall reaches the wall's screen. */
    val confirmedEmail by lazy { ConfirmedEmailViewModel(getCheckConfirmedEmail()) }

    /**
     * Returns the shared lazy repository rather than a new one.
     */
    override fun groupsRepository(): GroupsRepository = groupsRepository
    /**
     * A new header provider per call, reading the shared token store.
     */
    override fun getAuthHeadersProvider() = webview.LoginHeaderProvider(tokenStorage)

    /**
     * The same ConfirmedEmailViewModel that subscriptionGate returns.
     */
    override fun getDigestRepository(): ConfirmedEmailViewModel = confirmedEmail

    /**
     * Made once, over retrofit and the account repository, when HottestLatestViewModel first asks.
     */
    override val scheduledPosts by lazy { HasScheduledPosts(retrofit, accountRepository) }

    /**
     * A getter onto the shared notifications repository.
     */
    override val notificationsRepository: AccountNotificationsRepository get() = accountNotificationsRepository

    /**
     * One tracker for the feed, separate from the new ones other screens get.
     */
    override val feedTracker by lazy { ui.AnalyticsEvents(analyticsRepository) }

    /** The handle of the view model being built now; the view model component's builder is handed it just before the view model is made. */
    private var viewModelSavedStateHandle: androidx.lifecycle.SavedStateHandle? = null

    /** Each archive screen lists its own folder, so each view model gets its own repository. */
    fun archiveRepository() = ArchiveRepository(
        application,
        retrofit,
        ArchiveItemMapper(ArchiveMetadataMapper(ArchiveImageMapper()), ArchiveImageMapper(), SubscriptionPlanMapper(SubscriptionPlanMapper2())),
        purchaseSupplier
    )

    /** The search screens' view model, new for each screen that asks: members, hashtags, groups and the archive's files. */
    val searchViewModel = Provider {
        // A new search repository per view model, with its own item mappers, over the shared
        // purchaseSupplier.
        val articles = ArchiveSearchRepository(
            retrofit,
            ArchiveItemMapper(ArchiveMetadataMapper(ArchiveImageMapper()), ArchiveImageMapper(), SubscriptionPlanMapper(SubscriptionPlanMapper2())),
            purchaseSupplier
        )
        SearchViewModel(application, hashtagsRepository, groupsRepository, conversationsRepository, articles)
    }

    val archiveItemDownloader by lazy {
        // One downloader for the app, shared by archive folders and archive view models, with a
        // redirect resolver over the token store.
        ArchiveItemDownloader(application, accountRepository, RedirectResolver(tokenStorage), NetworkModule.provideGsonBuilder(), retrofit)
    }

    /** Posts whose media is still uploading, kept until the server lists them. */
    val postUploadedRepository by lazy { PostUploadedRepository_Factory.newInstance(messagingService, appRepository) }
    /**
     * Both upload trackers are built over the shared messaging service and app repository; only
     * the V2 one also takes the event bus.
     */
    val postUploadedRepositoryV2 by lazy { PostUploadedRepositoryV2_Factory.newInstance(messagingService, appRepository, eventBus) }

    /** The posts of one list (the immersive wall's) and single posts with their likes; new for each screen, as each keeps its list. */
    fun postsRepository() = PostsRepositoryFactory.postsRepository(
        PostsModule(), postsService, application, uploadService, postsRepositoryV2, postUploadedRepository, postUploadedRepositoryV2,
        eventBus, purchaseSupplier, SubscriptionPlanMapper(SubscriptionPlanMapper2())
    )

    /** The open post's comments, which its screen and its comment bar share; comment images upload through S3. */
    val commentsRepository: CommentsRepositoryV2 by lazy {
        // Reads the postsRepositoryV2 getter once, so this repository keeps its own V2 instance
        // for the app's life.
        CommentsRepositoryFactory.commentsRepository(appModule, application, eventBus, postsRepositoryV2, uploadService, retrofit,
            messagingService, appRepository, friendRequestsRepository)
    }

    val mentionsRepository by lazy { appModule.bindMentionsRepository(MentionsRepositoryImpl(retrofit)) }

    /** The comment bar's sticker packs and link preview cards (the cards arrive over PubNub). */
    val stickersRepository by lazy {
        // Shared by every comments view model.
        StickersRepositoryFactory.stickersRepository(appModule, StickersServiceFactory.stickersService(appModule, retrofit))
    }
    /** One for each comment bar: it holds the one link channel that bar listens on. */
    fun previewCardRepository() =
        uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository(gson, appRepository, messagingService, RallavikServiceFactory.rallavikService(appModule, retrofit))

    /**
     * Shared by every article's like view model.
     */
    val articleRepository by lazy { ArticleRepositoryFactory.articleRepository(appModule, ArticleServiceFactory.articleService(appModule, retrofit)) }

    /** Video URLs come from the backend as redirects, so its client must not follow them. */
    val videoRepository by lazy { VideoRepository(VideoRepository.ApiFactory(retrofit, retrofit.callFactory() as OkHttpClient)) }

    /**
     * builder() is the only way to make the component, since the constructor is private.
     */
    class Builder {
        /**
         * build() before module() throws UninitializedPropertyAccessException from the lateinit.
         */
        private lateinit var module: ApplicationContextModule

        fun module(module: ApplicationContextModule) = apply { this.module = module }

        /**
         * The application comes from the module through ApplicationContextModule's provide
         * factory.
         */
        fun build() = DaggerAppComponent(ApplicationContextModule_ProvideApplicationFactory.provideApplication(module))
    }

    /** The app's version as the manifest gives it. */
    private val versionName: String
        get() = application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

    companion object {
        /**
         * The name of the JVM system property serverUrl checks before the server_url resource.
         */
        const val SERVER_URL_PROPERTY = "cvgnation.serverUrl"

        @JvmStatic
        fun builder() = Builder()
    }

    /**
     * A getter onto the same confirmedEmail instance.
     */
    override val subscriptionGate get() = confirmedEmail

    /**
     * Returns the shared posts cache, not a new one.
     */
    override val postsCache get() = postsV2Cache

    /**
     * One facade for the app, separate from the new facades the walls and comments make.
     */
    override val analytics by lazy { AnalyticsEventsFacade(analyticsClient) }
}
