/*
 * Supplies PreviewCardRepository objects from four providers: a Gson instance, the app repository,
 * the messaging service and the rallavik service. The constructor and create only store the
 * providers. get() resolves all four at call time and forwards them to newInstance, which
 * constructs a new repository on each call, so any sharing of dependencies depends on what the
 * providers return.
 */
package uk.co.valroro.disciple.core.repository.rallavik;

import javax.inject.Provider;

import com.google.gson.Gson;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;
import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class PreviewCardRepository_Factory implements Provider {
  private final Provider<Gson> gsonProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<MessagingService2> messagingServiceProvider;

  private final Provider<RallavikService> rallavikServiceProvider;

  /**
   * Takes providers rather than values, so no dependency is obtained until the first get().
   */
  public PreviewCardRepository_Factory(
      Provider<Gson> gsonProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<MessagingService2> messagingServiceProvider,
      Provider<RallavikService> rallavikServiceProvider) {
    this.gsonProvider = gsonProvider;
    this.appRepositoryProvider = appRepositoryProvider;
    this.messagingServiceProvider = messagingServiceProvider;
    this.rallavikServiceProvider = rallavikServiceProvider;
  }

  @Override
  public PreviewCardRepository get() {
    // Resolution order follows the field order: Gson, app repository, messaging service, rallavik
    // service.
    return newInstance(
        gsonProvider.get(),
        appRepositoryProvider.get(),
        messagingServiceProvider.get(),
        rallavikServiceProvider.get());
  }

  public static PreviewCardRepository_Factory create(
      Provider<Gson> gsonProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<MessagingService2> messagingServiceProvider,
      Provider<RallavikService> rallavikServiceProvider) {
    return new PreviewCardRepository_Factory(
        gsonProvider, appRepositoryProvider, messagingServiceProvider, rallavikServiceProvider);
  }

  /**
   * Constructs directly without providers, for callers that already hold all four dependencies;
   * each parameter has a distinct type, so a misordered call fails to compile.
   */
  public static PreviewCardRepository newInstance(
      Gson gson,
      AppRepository appRepository,
      MessagingService2 messagingService,
      RallavikService rallavikService) {
    return new PreviewCardRepository(gson, appRepository, messagingService, rallavikService);
  }
}
