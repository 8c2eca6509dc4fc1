/*
 * Builds a PubNubRepository around a PubNubService through AppModule.pubNubRepository, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepository;
import uk.co.valroro.disciple.core.service.pubnub.PubNubService;

public final class PubNubRepositoryFactory {
  public static PubNubRepository pubNubRepository(AppModule module, PubNubService service) {
    return Preconditions.checkNotNullFromProvides(module.pubNubRepository(service));
  }
}
