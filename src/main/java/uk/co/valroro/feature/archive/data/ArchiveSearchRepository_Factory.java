package uk.co.valroro.feature.archive.data;

import app.billing.PurchaseSupplier;

import if_.a_2;

import rh.u_2;

public final class ArchiveSearchRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<ArchiveItemMapper> archiveItemMapperProvider;

  private final a_2<PurchaseSupplier> getPaywallProvider;

  public ArchiveSearchRepository_Factory(a_2<u_2> retrofitProvider,
      a_2<ArchiveItemMapper> archiveItemMapperProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    this.retrofitProvider = retrofitProvider;
    this.archiveItemMapperProvider = archiveItemMapperProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public ArchiveSearchRepository get() {
    // Each get returns a new search repository; unlike ArchiveRepository it takes no Application.
    return newInstance(retrofitProvider.get(), archiveItemMapperProvider.get(), getPaywallProvider.get());
  }

  public static ArchiveSearchRepository_Factory create(a_2<u_2> retrofitProvider,
      a_2<ArchiveItemMapper> archiveItemMapperProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    return new ArchiveSearchRepository_Factory(retrofitProvider, archiveItemMapperProvider, getPaywallProvider);
  }

  /**
   * The static form builds the repository from ready values in constructor order.
   */
  public static ArchiveSearchRepository newInstance(u_2 retrofit,
      ArchiveItemMapper archiveItemMapper, PurchaseSupplier getPaywall) {
    return new ArchiveSearchRepository(retrofit, archiveItemMapper, getPaywall);
  }
}
