/*
 * Builds a GcmRepository around a GcmService through AppModule.gcmRepository, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.gcm.GcmRepository;
import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmRepositoryFactory {
  public static GcmRepository gcmRepository(AppModule module, GcmService service) {
    return Preconditions.checkNotNullFromProvides(module.gcmRepository(service));
  }
}
