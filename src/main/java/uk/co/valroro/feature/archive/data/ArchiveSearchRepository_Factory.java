/*
 * Builds an ArchiveSearchRepository from Retrofit, an ArchiveItemMapper and a PurchaseSupplier.
 * Each is resolved from its provider on every get and passed through newInstance to the
 * constructor. Unlike ArchiveRepository_Factory, it needs no Application.
 */
package uk.co.valroro.feature.archive.data;

import app.billing.PurchaseSupplier;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ArchiveSearchRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ArchiveItemMapper> archiveItemMapperProvider;

  private final Provider<PurchaseSupplier> getPaywallProvider;

  public ArchiveSearchRepository_Factory(Provider<Retrofit> retrofitProvider,
      Provider<ArchiveItemMapper> archiveItemMapperProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    this.retrofitProvider = retrofitProvider;
    this.archiveItemMapperProvider = archiveItemMapperProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public ArchiveSearchRepository get() {
    // Each call yields a new repository, so callers wanting one shared instance must keep the
    // first.
    return newInstance(retrofitProvider.get(), archiveItemMapperProvider.get(), getPaywallProvider.get());
  }

  public static ArchiveSearchRepository_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ArchiveItemMapper> archiveItemMapperProvider,
      Provider<PurchaseSupplier> getPaywallProvider) {
    return new ArchiveSearchRepository_Factory(retrofitProvider, archiveItemMapperProvider, getPaywallProvider);
  }

  /**
   * Arguments must follow constructor order: Retrofit, item mapper, then PurchaseSupplier.
   */
  public static ArchiveSearchRepository newInstance(Retrofit retrofit,
      ArchiveItemMapper archiveItemMapper, PurchaseSupplier getPaywall) {
    return new ArchiveSearchRepository(retrofit, archiveItemMapper, getPaywall);
  }
}
