/*
 * Wires an EventsRepository to its four dependencies by holding one provider for each and
 * resolving them only when get() runs. Each get() returns a new repository, because it delegates
 * to newInstance, which calls the constructor directly. create lets callers build a factory from
 * providers without calling the constructor themselves. The PurchaseSupplier comes from the
 * app.billing package, outside the disciple core packages, and is carried under paywall-related
 * names that differ from its type.
 */
package uk.co.valroro.disciple.core.repository.events;

import app.billing.PurchaseSupplier;

import javax.inject.Provider;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter;

/**
 * Builds EventsRepository from Retrofit, the event mapper, account converter and a PurchaseSupplier.
 */
public final class EventsRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<EventMapper> eventMapperProvider;

  private final Provider<AccountConverter> accountConverterProvider;

  /**
   * Although it is named getPaywallProvider, it yields a PurchaseSupplier. newInstance receives
   * the same value as getPaywallFactory and passes it last to the constructor.
   */
  private final Provider<PurchaseSupplier> getPaywallProvider;

  public EventsRepository_Factory(Provider<Retrofit> retrofitProvider,
      Provider<EventMapper> eventMapperProvider,
      Provider<AccountConverter> accountConverterProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    this.retrofitProvider = retrofitProvider;
    this.eventMapperProvider = eventMapperProvider;
    this.accountConverterProvider = accountConverterProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public EventsRepository get() {
    // Providers are read in constructor order: Retrofit, mapper, converter, then supplier.
    return newInstance(retrofitProvider.get(), eventMapperProvider.get(), accountConverterProvider.get(), getPaywallProvider.get());
  }

  public static EventsRepository_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<EventMapper> eventMapperProvider,
      Provider<AccountConverter> accountConverterProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    return new EventsRepository_Factory(retrofitProvider, eventMapperProvider, accountConverterProvider, getPaywallProvider);
  }

  public static EventsRepository newInstance(Retrofit retrofit, EventMapper eventMapper,
      AccountConverter accountConverter, PurchaseSupplier getPaywallFactory) {
    return new EventsRepository(retrofit, eventMapper, accountConverter, getPaywallFactory);
  }
}
