/*
 * Builds an ArchiveRepository from the Application, a Retrofit instance, an ArchiveItemMapper and
 * a PurchaseSupplier. The constructor and create only store providers. get resolves all four in
 * constructor order and passes them to newInstance, so each call makes a new repository unless the
 * caller keeps one.
 */
package uk.co.valroro.feature.archive.data;

import android.app.Application;

import app.billing.PurchaseSupplier;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ArchiveRepository_Factory implements Provider {
  private final Provider<Application> applicationProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ArchiveItemMapper> archiveItemMapperProvider;

  /**
   * Holds the PurchaseSupplier provider; its value is the repository's last constructor argument,
   * named getPaywall.
   */
  private final Provider<PurchaseSupplier> getPaywallProvider;

  public ArchiveRepository_Factory(Provider<Application> applicationProvider,
      Provider<Retrofit> retrofitProvider, Provider<ArchiveItemMapper> archiveItemMapperProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    this.applicationProvider = applicationProvider;
    this.retrofitProvider = retrofitProvider;
    this.archiveItemMapperProvider = archiveItemMapperProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public ArchiveRepository get() {
    // An exception from any provider ends the build before the constructor runs.
    return newInstance(applicationProvider.get(), retrofitProvider.get(), archiveItemMapperProvider.get(), getPaywallProvider.get());
  }

  public static ArchiveRepository_Factory create(Provider<Application> applicationProvider,
      Provider<Retrofit> retrofitProvider, Provider<ArchiveItemMapper> archiveItemMapperProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    return new ArchiveRepository_Factory(applicationProvider, retrofitProvider, archiveItemMapperProvider, getPaywallProvider);
  }

  public static ArchiveRepository newInstance(Application application, Retrofit retrofit,
      ArchiveItemMapper archiveItemMapper, PurchaseSupplier getPaywall) {
    return new ArchiveRepository(application, retrofit, archiveItemMapper, getPaywall);
  }
}
