/*
 * Supplies a GetUserId built by AnalyticsModule from an AccountRepository. Each get resolves the
 * repository from its provider and calls the module again.
 */
package uk.co.valroro.feature.analytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class AnalyticsModule_ProvideGetUserIdFactory implements Provider {
  private final Provider<AccountRepository> accountRepositoryProvider;

  public AnalyticsModule_ProvideGetUserIdFactory(
      Provider<AccountRepository> accountRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public GetUserId get() {
    return provideGetUserId(accountRepositoryProvider.get());
  }

  public static GetUserId provideGetUserId(AccountRepository accountRepository) {
    // A null from the module fails here with an exception instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideGetUserId(accountRepository));
  }
}
