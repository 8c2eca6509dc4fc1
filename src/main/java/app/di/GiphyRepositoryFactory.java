/*
 * Builds a GiphyRepository around a GiphyService through AppModule.giphyRepository, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.giphy.GiphyRepository;
import uk.co.valroro.disciple.core.service.giphy.GiphyService;

public final class GiphyRepositoryFactory {
  public static GiphyRepository giphyRepository(AppModule module, GiphyService service) {
    return Preconditions.checkNotNullFromProvides(module.giphyRepository(service));
  }
}
