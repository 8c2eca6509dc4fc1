package uk.co.valroro.disciple.core.repository.posts;

import if_.a_2;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

/**
 * Same wiring as the V2 factory but without an event bus, so the repository it builds gets only
 * messaging and app repository.
 */
public final class PostUploadedRepository_Factory implements a_2 {
  private final a_2<MessagingService2> messagingServiceProvider;

  private final a_2<AppRepository> appRepositoryProvider;

  public PostUploadedRepository_Factory(
      a_2<MessagingService2> messagingServiceProvider,
      a_2<AppRepository> appRepositoryProvider) {
    this.messagingServiceProvider = messagingServiceProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public PostUploadedRepository get() {
    // Both providers are resolved on every call; no instance is reused.
    return newInstance(messagingServiceProvider.get(), appRepositoryProvider.get());
  }

  public static PostUploadedRepository_Factory create(
      a_2<MessagingService2> messagingServiceProvider,
      a_2<AppRepository> appRepositoryProvider) {
    return new PostUploadedRepository_Factory(messagingServiceProvider, appRepositoryProvider);
  }

  /**
   * Parameter order matches the PostUploadedRepository constructor.
   */
  public static PostUploadedRepository newInstance(
      MessagingService2 messagingService, AppRepository appRepository) {
    return new PostUploadedRepository(messagingService, appRepository);
  }
}
