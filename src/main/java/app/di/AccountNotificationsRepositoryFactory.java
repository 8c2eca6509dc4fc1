/*
 * Supplies an AccountNotificationsRepository by passing the messaging service, Gson instance,
 * startup repository and app repository to AppModule.accountNotificationsRepository and returning
 * what it builds.
 */
package app.di;

import com.google.gson.Gson;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.startup.StartupRepository;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;

public final class AccountNotificationsRepositoryFactory {
  public static AccountNotificationsRepository accountNotificationsRepository(AppModule module,
      MessagingService2 messagingService2, Gson gson, StartupRepository startupRepository,
      AppRepository appRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a caller
    // never receives a null repository from this factory.
    return Preconditions.checkNotNullFromProvides(module.accountNotificationsRepository(messagingService2, gson, startupRepository, appRepository));
  }
}
