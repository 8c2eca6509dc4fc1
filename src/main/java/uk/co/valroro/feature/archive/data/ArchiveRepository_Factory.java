package uk.co.valroro.feature.archive.data;

import android.app.Application;

import app.billing.PurchaseSupplier;

import if_.a_2;

import rh.u_2;

public final class ArchiveRepository_Factory implements a_2 {
  private final a_2<Application> applicationProvider;

  private final a_2<u_2> retrofitProvider;

  private final a_2<ArchiveItemMapper> archiveItemMapperProvider;

  private final a_2<PurchaseSupplier> getPaywallProvider;

  /**
   * Argument order mirrors the ArchiveRepository constructor and must be kept in step with it.
   */
  public ArchiveRepository_Factory(a_2<Application> applicationProvider,
      a_2<u_2> retrofitProvider, a_2<ArchiveItemMapper> archiveItemMapperProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    this.applicationProvider = applicationProvider;
    this.retrofitProvider = retrofitProvider;
    this.archiveItemMapperProvider = archiveItemMapperProvider;
    this.getPaywallProvider = getPaywallProvider;
  }

  @Override
  public ArchiveRepository get() {
    // Each get reads all four providers and returns a new repository; the purchase supplier is
    // passed as getPaywall.
    return newInstance(applicationProvider.get(), retrofitProvider.get(), archiveItemMapperProvider.get(), getPaywallProvider.get());
  }

  public static ArchiveRepository_Factory create(a_2<Application> applicationProvider,
      a_2<u_2> retrofitProvider, a_2<ArchiveItemMapper> archiveItemMapperProvider,
      a_2<PurchaseSupplier> getPaywallProvider) {
    return new ArchiveRepository_Factory(applicationProvider, retrofitProvider, archiveItemMapperProvider, getPaywallProvider);
  }

  public static ArchiveRepository newInstance(Application application, u_2 retrofit,
      ArchiveItemMapper archiveItemMapper, PurchaseSupplier getPaywall) {
    return new ArchiveRepository(application, retrofit, archiveItemMapper, getPaywall);
  }
}
