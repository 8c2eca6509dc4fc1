/*
 * Returns a PubNubFactory built by AppModule.pubNubFactory from the app, PubNub and account
 * repositories, so all three must be available first. A null result from the module raises
 * NullPointerException instead of being returned.
 */
package app.di;


import dagger.internal.Preconditions;

import app.messaging.PubNubFactory;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepository;

public final class PubNubSyncFactory {
  public static PubNubFactory pubNubSync(AppModule module, AppRepository appRepository,
      PubNubRepository pubNubRepository, AccountRepository accountRepository) {
    return Preconditions.checkNotNullFromProvides(module.pubNubFactory(appRepository, pubNubRepository, accountRepository));
  }
}
