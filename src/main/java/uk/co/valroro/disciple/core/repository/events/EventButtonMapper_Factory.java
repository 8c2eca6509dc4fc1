package uk.co.valroro.disciple.core.repository.events;

import if_.a_2;

import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

/**
 * Supplies EventButtonMapper; the provider field name differs from its type,
 * SubscriptionPlanMapper, but the type is what gets injected.
 */
public final class EventButtonMapper_Factory implements a_2 {
  private final a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider;

  public EventButtonMapper_Factory(
      a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    this.getRequiredSubscriptionProvider = getRequiredSubscriptionProvider;
  }

  @Override
  public EventButtonMapper get() {
    // The mapper instance comes fresh from the provider each call unless that provider is scoped.
    return newInstance(getRequiredSubscriptionProvider.get());
  }

  public static EventButtonMapper_Factory create(
      a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    return new EventButtonMapper_Factory(getRequiredSubscriptionProvider);
  }

  public static EventButtonMapper newInstance(
      SubscriptionPlanMapper getRequiredSubscriptionMapper) {
    return new EventButtonMapper(getRequiredSubscriptionMapper);
  }
}
