/*
 * Builds MessageServiceInstantiate objects for dependency injection by pulling an Application and
 * a MessagingService2 from two providers on each get and passing both to the constructor.
 */
package uk.co.valroro.api;

import android.app.Application;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

public final class MessageServiceInstantiate_Factory implements Provider<MessageServiceInstantiate> {
  private final Provider<Application> applicationProvider;

  private final Provider<MessagingService2> messagingService2Provider;

  public MessageServiceInstantiate_Factory(Provider<Application> applicationProvider,
      Provider<MessagingService2> messagingService2Provider) {
    this.applicationProvider = applicationProvider;
    this.messagingService2Provider = messagingService2Provider;
  }

  @Override
  public MessageServiceInstantiate get() {
    // Returns a new MessageServiceInstantiate on every call, and this factory caches nothing.
    return newInstance(applicationProvider.get(), messagingService2Provider.get());
  }

  /**
   * Stores the providers without calling them, so no dependency is resolved until get.
   */
  public static MessageServiceInstantiate_Factory create(
      Provider<Application> applicationProvider,
      Provider<MessagingService2> messagingService2Provider) {
    return new MessageServiceInstantiate_Factory(applicationProvider, messagingService2Provider);
  }

  /**
   * Lets callers that already hold both objects build one directly, and get also goes through
   * here.
   */
  public static MessageServiceInstantiate newInstance(Application application,
      MessagingService2 messagingService2) {
    return new MessageServiceInstantiate(application, messagingService2);
  }
}
