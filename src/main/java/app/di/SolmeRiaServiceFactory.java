/*
 * Obtains a SolmeRiaService by passing Retrofit to AppModule.solmeRiaService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.solmeria.SolmeRiaService;

public final class SolmeRiaServiceFactory {
  public static SolmeRiaService solmeRiaService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.solmeRiaService(retrofit));
  }
}
