package uk.co.valroro.disciple.core.repository.rallavik;

import if_.a_2;

import jc.e_2;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;
import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

/**
 * Holds four providers; each get() resolves all four and builds a new PreviewCardRepository.
 */
public final class PreviewCardRepository_Factory implements a_2 {
  private final a_2<e_2> gsonProvider;

  private final a_2<AppRepository> appRepositoryProvider;

  private final a_2<MessagingService2> messagingServiceProvider;

  private final a_2<RallavikService> rallavikServiceProvider;

  public PreviewCardRepository_Factory(
      a_2<e_2> gsonProvider,
      a_2<AppRepository> appRepositoryProvider,
      a_2<MessagingService2> messagingServiceProvider,
      a_2<RallavikService> rallavikServiceProvider) {
    this.gsonProvider = gsonProvider;
    this.appRepositoryProvider = appRepositoryProvider;
    this.messagingServiceProvider = messagingServiceProvider;
    this.rallavikServiceProvider = rallavikServiceProvider;
  }

  @Override
  public PreviewCardRepository get() {
    // Resolution order follows the field order: e_2, app repository, messaging service, rallavik
    // service.
    return newInstance(
        gsonProvider.get(),
        appRepositoryProvider.get(),
        messagingServiceProvider.get(),
        rallavikServiceProvider.get());
  }

  /**
   * Equivalent to the public constructor.
   */
  public static PreviewCardRepository_Factory create(
      a_2<e_2> gsonProvider,
      a_2<AppRepository> appRepositoryProvider,
      a_2<MessagingService2> messagingServiceProvider,
      a_2<RallavikService> rallavikServiceProvider) {
    return new PreviewCardRepository_Factory(
        gsonProvider, appRepositoryProvider, messagingServiceProvider, rallavikServiceProvider);
  }

  /**
   * Argument order must match the PreviewCardRepository constructor; the four types differ, so a
   * reorder fails at compile time rather than silently.
   */
  public static PreviewCardRepository newInstance(
      e_2 gson,
      AppRepository appRepository,
      MessagingService2 messagingService,
      RallavikService rallavikService) {
    return new PreviewCardRepository(gson, appRepository, messagingService, rallavikService);
  }
}
