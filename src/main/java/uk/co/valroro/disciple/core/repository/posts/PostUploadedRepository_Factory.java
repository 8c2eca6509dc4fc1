/*
 * Builds PostUploadedRepository from a messaging-service provider and an app-repository provider,
 * the same pair as the V2 factory in this package but without the event bus. Each get() resolves
 * both providers and constructs a new repository through newInstance.
 */
package uk.co.valroro.disciple.core.repository.posts;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

public final class PostUploadedRepository_Factory implements Provider {
  private final Provider<MessagingService2> messagingServiceProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  public PostUploadedRepository_Factory(
      Provider<MessagingService2> messagingServiceProvider,
      Provider<AppRepository> appRepositoryProvider) {
    this.messagingServiceProvider = messagingServiceProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public PostUploadedRepository get() {
    return newInstance(messagingServiceProvider.get(), appRepositoryProvider.get());
  }

  public static PostUploadedRepository_Factory create(
      Provider<MessagingService2> messagingServiceProvider,
      Provider<AppRepository> appRepositoryProvider) {
    return new PostUploadedRepository_Factory(messagingServiceProvider, appRepositoryProvider);
  }

  public static PostUploadedRepository newInstance(
      MessagingService2 messagingService, AppRepository appRepository) {
    return new PostUploadedRepository(messagingService, appRepository);
  }
}
