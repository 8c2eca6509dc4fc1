/*
 * Builds a SolmeRiaRepository around a SolmeRiaService through AppModule.solmeRiaRepository,
 * throwing NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.solmeria.SolmeRiaRepository;
import uk.co.valroro.disciple.core.service.solmeria.SolmeRiaService;

public final class SolmeRiaRepositoryFactory {
  public static SolmeRiaRepository solmeRiaRepository(AppModule module,
      SolmeRiaService service) {
    return Preconditions.checkNotNullFromProvides(module.solmeRiaRepository(service));
  }
}
