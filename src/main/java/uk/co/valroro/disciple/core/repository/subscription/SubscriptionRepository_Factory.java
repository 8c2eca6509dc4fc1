package uk.co.valroro.disciple.core.repository.subscription;

import app.billing.PurchaseSupplier;

import if_.a_2;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

/**
 * The PurchaseSupplier provider field is named getPaywallProvider while newInstance calls the
 * value paywall; both refer to the same dependency.
 */
public final class SubscriptionRepository_Factory implements a_2 {
  private final a_2<AccountRepository> accountRepositoryProvider;

  private final a_2<PurchaseSupplier> getPaywallProvider;

  public SubscriptionRepository_Factory(
      a_2<AccountRepository> accountRepositoryProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public SubscriptionRepository get() {
    // Resolves both providers on every call, returning a new SubscriptionRepository.
    return newInstance(accountRepositoryProvider.get(), getPaywallProvider.get());
  }

  public static SubscriptionRepository_Factory create(
      a_2<AccountRepository> accountRepositoryProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    return new SubscriptionRepository_Factory(accountRepositoryProvider, getPaywallProvider);
  }

  /**
   * Parameter order matches the SubscriptionRepository constructor.
   */
  public static SubscriptionRepository newInstance(
      AccountRepository accountRepository, PurchaseSupplier paywall) {
    return new SubscriptionRepository(accountRepository, paywall);
  }
}
