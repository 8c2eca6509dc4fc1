/*
 * Static setters that assign StartupActivity's navigator, its deep-link handler, its view-model
 * provider and its force-upgrade presenter. Each method only stores its argument and does nothing
 * else, so a later call simply replaces the earlier value.
 */
package app.injection;

import javax.inject.Provider;

import app.forceupgrade.ForceUpgradeDialogPresenter;
import app.nav.AppNavigator;

import pushnotify.DeepLinkHandler;

import uk.co.valroro.activity.StartupActivity;

public final class StartupActivityInjector {
    public static void injectStartupRouter(StartupActivity instance, AppNavigator appNavigator) {
        instance.navigationHandler = appNavigator;
    }

    public static void injectStartupNavigator(StartupActivity instance, DeepLinkHandler startupNavigator) {
        instance.pushNotificationDeepLink = startupNavigator;
    }

    /**
     * A Provider is stored, not a view model, so each StartupViewModel is obtained from it later.
     */
    public static void injectStartupProvider(StartupActivity instance, Provider<StartupViewModel> provider) {
        instance.viewModelProvider = provider;
    }

    public static void injectStartupPresenter(StartupActivity instance, ForceUpgradeDialogPresenter startupPresenter) {
        instance.forceUpgradeDialogFactory = startupPresenter;
    }
}
