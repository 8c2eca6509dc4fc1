package app.di;

import gson.Gson;

import inject.Factory;

import internal.Preconditions;

import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.startup.StartupRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

public final class AccountNotificationsRepositoryFactory implements Factory {
  /**
   * Passes the messaging service, Gson, the startup repository and the app repository, in that
   * order. A null module result is rejected before it can be injected.
   */
  public static AccountNotificationsRepository accountNotificationsRepository(AppModule module,
      MessagingService2 messagingService2, Gson gson, StartupRepository startupRepository,
      AppRepository appRepository) {
    return Preconditions.checkNotNullFromProvides(module.accountNotificationsRepository(messagingService2, gson, startupRepository, appRepository));
  }
}
