/*
 * Static setters that each place one dependency into the matching public field of a
 * NotificationCentreFragment, overwriting any earlier value without checks. None reads another
 * field, so they can be called in any order, and each takes effect as soon as it is called.
 */
package uk;

import app.nav.AppNavigator;
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment;

public final class NotificationCentreFragmentFieldInjector {
    public static void injectNotificationCentreDependency(NotificationCentreFragment fragment, AppNavigator navigationHandler) {
        fragment.navigationHandler = navigationHandler;
    }

    @DeepLinkExecutor.FragmentScoped
    public static void injectDeepLinkExecutor(NotificationCentreFragment fragment, DeepLinkExecutor deepLinkExecutor) {
        fragment.deepLinkExecutor = deepLinkExecutor;
    }

    public static void injectDeepLinkArgumentsFactory(NotificationCentreFragment fragment, DeepLinkArgumentsFactory deepLinkArgumentsFactory) {
        fragment.deepLinkArgumentsFactory = deepLinkArgumentsFactory;
    }
}
