/*
 * Provides GetLiveStreamRequiredSubscription to dependency injection. create() stores three
 * providers. Each get() then pulls a configuration, a purchase supplier and a plan mapper from
 * them and hands them to newInstance, which calls the constructor. Nothing is cached here, so
 * every get() returns a new object.
 */
package uk.co.valroro.domain.livechat.data;

import app.billing.PurchaseSupplier;

import javax.inject.Provider;

import uk.co.valroro.feature.configuration.data.GetConfiguration;
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class GetLiveStreamRequiredSubscription_Factory implements Provider<GetLiveStreamRequiredSubscription> {
  private final Provider<GetConfiguration> getConfigurationProvider;

  private final Provider<PurchaseSupplier> getPaywallProvider;

  private final Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider;

  public GetLiveStreamRequiredSubscription_Factory(
      Provider<GetConfiguration> getConfigurationProvider,
      Provider<PurchaseSupplier> getPaywallProvider,
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    this.getConfigurationProvider = getConfigurationProvider;
    this.getPaywallProvider = getPaywallProvider;
    this.getRequiredSubscriptionProvider = getRequiredSubscriptionProvider;
  }

  @Override
  public GetLiveStreamRequiredSubscription get() {
    // Every call asks each provider again, so whether a dependency is shared or fresh is decided
    // by the providers supplied, not by this factory.
    return newInstance(getConfigurationProvider.get(), getPaywallProvider.get(), getRequiredSubscriptionProvider.get());
  }

  public static GetLiveStreamRequiredSubscription_Factory create(
      Provider<GetConfiguration> getConfigurationProvider,
      Provider<PurchaseSupplier> getPaywallProvider,
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    return new GetLiveStreamRequiredSubscription_Factory(getConfigurationProvider, getPaywallProvider, getRequiredSubscriptionProvider);
  }

  /**
   * Lets callers that already hold the three instances build the use case without wrapping them in
   * providers.
   */
  public static GetLiveStreamRequiredSubscription newInstance(GetConfiguration getConfiguration,
      PurchaseSupplier getPaywall, SubscriptionPlanMapper getRequiredSubscription) {
    return new GetLiveStreamRequiredSubscription(getConfiguration, getPaywall, getRequiredSubscription);
  }
}
