/*
 * Builds a StickersRepository around a StickersService through AppModule.stickersRepository,
 * throwing NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.stickers.StickersRepository;
import uk.co.valroro.disciple.core.service.stickers.StickersService;

public final class StickersRepositoryFactory {
  public static StickersRepository stickersRepository(AppModule module, StickersService service) {
    return Preconditions.checkNotNullFromProvides(module.stickersRepository(service));
  }
}
