/*
 * Obtains an AccountService by passing the Retrofit instance to AppModule.accountService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.account.AccountService;

public final class AccountServiceFactory {
  public static AccountService accountService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.accountService(retrofit));
  }
}
