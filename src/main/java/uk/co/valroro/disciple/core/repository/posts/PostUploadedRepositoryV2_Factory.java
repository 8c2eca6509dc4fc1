/*
 * Builds PostUploadedRepositoryV2 from three providers held in final fields: the messaging
 * service, the app repository and the event bus. Nothing is resolved when the factory is made.
 * Each get() pulls one value from every provider and passes them to newInstance, which constructs
 * a new repository per call. create and the constructor are interchangeable ways to wrap the
 * providers.
 */
package uk.co.valroro.disciple.core.repository.posts;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

public final class PostUploadedRepositoryV2_Factory implements Provider {
  private final Provider<MessagingService2> messagingServiceProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<DiscipleEventBus> discipleEventBusProvider;

  public PostUploadedRepositoryV2_Factory(
      Provider<MessagingService2> messagingServiceProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<DiscipleEventBus> discipleEventBusProvider) {
    this.messagingServiceProvider = messagingServiceProvider;
    this.appRepositoryProvider = appRepositoryProvider;
    this.discipleEventBusProvider = discipleEventBusProvider;
  }

  @Override
  public PostUploadedRepositoryV2 get() {
    // Java evaluates these arguments left to right, so the providers are queried in the order
    // messaging service, app repository, event bus; if one provider throws, the later ones are
    // never called.
    return newInstance(
        messagingServiceProvider.get(), appRepositoryProvider.get(), discipleEventBusProvider.get());
  }

  public static PostUploadedRepositoryV2_Factory create(
      Provider<MessagingService2> messagingServiceProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<DiscipleEventBus> discipleEventBusProvider) {
    return new PostUploadedRepositoryV2_Factory(
        messagingServiceProvider, appRepositoryProvider, discipleEventBusProvider);
  }

  public static PostUploadedRepositoryV2 newInstance(
      MessagingService2 messagingService,
      AppRepository appRepository,
      DiscipleEventBus discipleEventBus) {
    return new PostUploadedRepositoryV2(messagingService, appRepository, discipleEventBus);
  }
}
