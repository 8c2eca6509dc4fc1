/*
 * Supplies SubscriptionRepository objects from an account-repository provider and a
 * PurchaseSupplier provider held in getPaywallProvider. The providers are stored at construction
 * and resolved on every get(), which constructs a new repository through newInstance.
 */
package uk.co.valroro.disciple.core.repository.subscription;

import app.billing.PurchaseSupplier;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class SubscriptionRepository_Factory implements Provider {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<PurchaseSupplier> getPaywallProvider;

  public SubscriptionRepository_Factory(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public SubscriptionRepository get() {
    // The account repository is resolved first, then the PurchaseSupplier, which reaches the
    // repository constructor as its paywall argument.
    return newInstance(accountRepositoryProvider.get(), getPaywallProvider.get());
  }

  public static SubscriptionRepository_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    return new SubscriptionRepository_Factory(accountRepositoryProvider, getPaywallProvider);
  }

  /**
   * Used by get(), and callable directly when both dependencies are already built.
   */
  public static SubscriptionRepository newInstance(
      AccountRepository accountRepository, PurchaseSupplier paywall) {
    return new SubscriptionRepository(accountRepository, paywall);
  }
}
