/*
 * Provides LiveStreamRepository to dependency injection. The factory holds seven providers:
 * Retrofit, app and groups repositories, configuration and messaging services, the message parser
 * and the Application. On each get() it resolves all seven and passes them to newInstance, which
 * calls the constructor in the same order. This class keeps no instance, so each get() produces a
 * new repository unless the caller scopes the factory.
 */
package uk.co.valroro.domain.livechat.data;

import android.app.Application;

import javax.inject.Provider;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository;
import uk.co.valroro.disciple.core.service.config.ConfigurationService;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser;

public final class LiveStreamRepository_Factory implements Provider<LiveStreamRepository> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<ConfigurationService> configurationServiceProvider;

  private final Provider<MessagingService2> messagingServiceProvider;

  private final Provider<GroupsRepository> groupsRepositoryProvider;

  private final Provider<LiveStreamMessageParser> liveStreamMessageParserProvider;

  private final Provider<Application> applicationProvider;

  public LiveStreamRepository_Factory(Provider<Retrofit> retrofitProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<ConfigurationService> configurationServiceProvider,
      Provider<MessagingService2> messagingServiceProvider,
      Provider<GroupsRepository> groupsRepositoryProvider,
      Provider<LiveStreamMessageParser> liveStreamMessageParserProvider,
      Provider<Application> applicationProvider) {
    this.retrofitProvider = retrofitProvider;
    this.appRepositoryProvider = appRepositoryProvider;
    this.configurationServiceProvider = configurationServiceProvider;
    this.messagingServiceProvider = messagingServiceProvider;
    this.groupsRepositoryProvider = groupsRepositoryProvider;
    this.liveStreamMessageParserProvider = liveStreamMessageParserProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LiveStreamRepository get() {
    // Resolves all seven providers on every call, in constructor order; whether a dependency is
    // reused is decided entirely by the providers passed in.
    return newInstance(retrofitProvider.get(), appRepositoryProvider.get(), configurationServiceProvider.get(), messagingServiceProvider.get(), groupsRepositoryProvider.get(), liveStreamMessageParserProvider.get(), applicationProvider.get());
  }

  /**
   * Static entry point used to wire the factory; it only stores the providers and resolves none of
   * them until get().
   */
  public static LiveStreamRepository_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<AppRepository> appRepositoryProvider,
      Provider<ConfigurationService> configurationServiceProvider,
      Provider<MessagingService2> messagingServiceProvider,
      Provider<GroupsRepository> groupsRepositoryProvider,
      Provider<LiveStreamMessageParser> liveStreamMessageParserProvider,
      Provider<Application> applicationProvider) {
    return new LiveStreamRepository_Factory(retrofitProvider, appRepositoryProvider, configurationServiceProvider, messagingServiceProvider, groupsRepositoryProvider, liveStreamMessageParserProvider, applicationProvider);
  }

  /**
   * Builds the repository directly from resolved instances; get() also ends here, so this is the
   * single place where the constructor is called.
   */
  public static LiveStreamRepository newInstance(Retrofit retrofit, AppRepository appRepository,
      ConfigurationService configurationService, MessagingService2 messagingService,
      GroupsRepository groupsRepository, LiveStreamMessageParser liveStreamMessageParser,
      Application application) {
    return new LiveStreamRepository(retrofit, appRepository, configurationService, messagingService, groupsRepository, liveStreamMessageParser, application);
  }
}
