/*
 * Static setters for MainActivity that assign its deep-link handler, its conversations repository
 * and a HomeViewModel provider. Each method only stores its argument. For the badge, the Provider
 * is kept rather than a view model, so the HomeViewModel is fetched from the provider later
 * instead of during injection.
 */
package app.injection;

import javax.inject.Provider;

import pushnotify.DeepLinkHandler;

import uk.co.valroro.activity.MainActivity;
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository;

public final class MainActivityInjector {
  public static void injectMainNavigator(MainActivity instance,
      DeepLinkHandler mainNavigator) {
    instance.pushNotificationDeepLink = mainNavigator;
  }

  public static void injectConversationsRepository(MainActivity instance,
      ConversationsRepository conversationsRepository) {
    instance.conversationsRepository = conversationsRepository;
  }

  public static void injectAuthProvider(MainActivity instance,
      Provider<HomeViewModel> injector) {
    instance.badgeViewModelProvider = injector;
  }
}
