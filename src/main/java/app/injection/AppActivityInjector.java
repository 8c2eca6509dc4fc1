/*
 * Static setters that copy each supplied dependency into one field of a BaseActionBarActivity.
 * Every method only assigns: none checks for null, builds anything or calls another method, so the
 * caller picks the values and the order. Calling a setter again replaces the earlier value. The
 * fields are written from another package, so BaseActionBarActivity must keep them public and
 * non-final for this class to compile.
 */
package app.injection;

import auth.SessionObserver;

import actionbar.ActionBarPresenter;

import di.AppConnectivityError;
import app.di.LogoutManager;
import app.nav.AppNavigator;
import app.nav.LogOutAction;

import gcm.GcmManager;

import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.api.MessageServiceInstantiate;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository;
import uk.co.valroro.disciple.core.repository.music.MusicRepository;
import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepository;
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository;
import uk.co.valroro.disciple.core.repository.startup.StartupRepository;
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository;
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;
import uk.co.valroro.domain.livechat.data.LiveStreamRepository;

/**
 * Holds no state, and every member is static, so it is used without an instance.
 */
public final class AppActivityInjector {
    /**
     * Whatever the method name suggests, this sets navigationHandler; StartupActivityInjector
     * fills a field of the same name on StartupActivity.
     */
    public static void injectSessionStore(BaseActionBarActivity instance,
                                   AppNavigator appNavigator) {
        instance.navigationHandler = appNavigator;
    }

    /**
     * The scope annotation sits on this setter; the body still only stores the executor it is
     * given.
     */
    @DeepLinkExecutor.ActivityScoped
    public static void injectDeepLinkExecutor(BaseActionBarActivity instance, DeepLinkExecutor deepLinkExecutor) {
        instance.deepLinkExecutor = deepLinkExecutor;
    }

    /**
     * Its only effect is setting gcmManager, not a navigator.
     */
    public static void injectNavigator(BaseActionBarActivity instance, GcmManager manager) {
        instance.gcmManager = manager;
    }

    /**
     * Stores the ActionBarPresenter as actionBarComponent; nothing here touches analytics.
     */
    public static void injectAnalytics(BaseActionBarActivity instance,
                                ActionBarPresenter presenter) {
        instance.actionBarComponent = presenter;
    }

    public static void injectAccountRepository(BaseActionBarActivity instance, AccountRepository accountRepository) {
        instance.accountRepository = accountRepository;
    }

    /**
     * Fills sessionObserver; no logger field is set.
     */
    public static void injectLogger(BaseActionBarActivity instance, SessionObserver logger) {
        instance.sessionObserver = logger;
    }

    /**
     * The LogOutAction ends up in pushNavigator, so look for that field when tracing logout
     * actions.
     */
    public static void injectPreferences(BaseActionBarActivity instance, LogOutAction preferences) {
        instance.pushNavigator = preferences;
    }

    /**
     * The target field is the singular accountNotificationRepository, while the parameter name is
     * plural.
     */
    public static void injectAccountNotificationsRepository(BaseActionBarActivity instance, AccountNotificationsRepository accountNotificationsRepository) {
        instance.accountNotificationRepository = accountNotificationsRepository;
    }

    public static void injectEventBus(BaseActionBarActivity instance, DiscipleEventBus eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectMessagingService(BaseActionBarActivity instance, MessagingService2 messagingService) {
        instance.messagingService = messagingService;
    }

    /**
     * The LogoutManager goes into clearAppDataAndLogout; no event tracker is involved.
     */
    public static void injectEventTracker(BaseActionBarActivity instance, LogoutManager clearAppData) {
        instance.clearAppDataAndLogout = clearAppData;
    }

    public static void injectLocalDataStorage(BaseActionBarActivity instance, LocalDataStorage localDataStorage) {
        instance.localDataStorage = localDataStorage;
    }

    /**
     * Stores the connectivity error handler in appConnectivityError.
     */
    public static void injectAppNotifier(BaseActionBarActivity instance, AppConnectivityError appNotifier) {
        instance.appConnectivityError = appNotifier;
    }

    public static void injectAppRepository(BaseActionBarActivity instance, AppRepository appRepository) {
        instance.appRepository = appRepository;
    }

    public static void injectSettingsRepository(BaseActionBarActivity instance, SettingsRepository settingsRepository) {
        instance.settingsRepository = settingsRepository;
    }

    public static void injectHashtagsRepository(BaseActionBarActivity instance, HashtagsRepository hashtagsRepository) {
        instance.hashtagsRepository = hashtagsRepository;
    }

    public static void injectSubscriptionRepository(BaseActionBarActivity instance, SubscriptionRepository subscriptionRepository) {
        instance.subscriptionRepository = subscriptionRepository;
    }

    public static void injectMusicRepository(BaseActionBarActivity instance, MusicRepository musicRepository) {
        instance.musicRepository = musicRepository;
    }

    public static void injectLiveStreamRepository(BaseActionBarActivity instance, LiveStreamRepository liveStreamRepository) {
        instance.liveStreamRepository = liveStreamRepository;
    }

    public static void injectStartupRepository(BaseActionBarActivity instance, StartupRepository startupRepository) {
        instance.startupRepository = startupRepository;
    }

    public static void injectMessageServiceInstantiate(BaseActionBarActivity instance, MessageServiceInstantiate messageServiceInstantiate) {
        instance.messageServiceInstantiate = messageServiceInstantiate;
    }

    /**
     * The field is spelled pubnubRepository with a lowercase n, unlike the parameter.
     */
    public static void injectPubNubRepository(BaseActionBarActivity instance, PubNubRepository pubNubRepository) {
        instance.pubnubRepository = pubNubRepository;
    }
}
