package uk.co.valroro.disciple.core.repository.events;

import app.billing.PurchaseSupplier;

import if_.a_2;

import rh.u_2;

import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter;

/**
 * Builds EventsRepository from u_2, the event mapper, account converter and a PurchaseSupplier.
 */
public final class EventsRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<EventMapper> eventMapperProvider;

  private final a_2<AccountConverter> accountConverterProvider;

  /**
   * Despite the field name, this provides a PurchaseSupplier, and that is what EventsRepository
   * receives.
   */
  private final a_2<PurchaseSupplier> getPaywallProvider;

  public EventsRepository_Factory(a_2<u_2> retrofitProvider,
      a_2<EventMapper> eventMapperProvider,
      a_2<AccountConverter> accountConverterProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    this.retrofitProvider = retrofitProvider;
    this.eventMapperProvider = eventMapperProvider;
    this.accountConverterProvider = accountConverterProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public EventsRepository get() {
    // Providers are read in constructor order: u_2, mapper, converter, then supplier.
    return newInstance(retrofitProvider.get(), eventMapperProvider.get(), accountConverterProvider.get(), getPaywallProvider.get());
  }

  public static EventsRepository_Factory create(a_2<u_2> retrofitProvider,
      a_2<EventMapper> eventMapperProvider,
      a_2<AccountConverter> accountConverterProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    return new EventsRepository_Factory(retrofitProvider, eventMapperProvider, accountConverterProvider, getPaywallProvider);
  }

  public static EventsRepository newInstance(u_2 retrofit, EventMapper eventMapper,
      AccountConverter accountConverter, PurchaseSupplier getPaywallFactory) {
    return new EventsRepository(retrofit, eventMapper, accountConverter, getPaywallFactory);
  }
}
