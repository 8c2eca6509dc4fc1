/*
 * Builds EventButtonMapper objects from a SubscriptionPlanMapper obtained through a provider. That
 * provider sits in getRequiredSubscriptionProvider and is read on every get(). Its value goes to
 * newInstance, where the parameter is called getRequiredSubscriptionMapper, and then on into the
 * constructor. create only wraps the provider, and each get() yields a new mapper.
 */
package uk.co.valroro.disciple.core.repository.events;

import javax.inject.Provider;

import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class EventButtonMapper_Factory implements Provider {
  private final Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider;

  public EventButtonMapper_Factory(
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    this.getRequiredSubscriptionProvider = getRequiredSubscriptionProvider;
  }

  @Override
  public EventButtonMapper get() {
    return newInstance(getRequiredSubscriptionProvider.get());
  }

  public static EventButtonMapper_Factory create(
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    return new EventButtonMapper_Factory(getRequiredSubscriptionProvider);
  }

  public static EventButtonMapper newInstance(
      SubscriptionPlanMapper getRequiredSubscriptionMapper) {
    return new EventButtonMapper(getRequiredSubscriptionMapper);
  }
}
