package uk.co.valroro.feature.archive.data;

import if_.a_2;

import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class ArchiveItemMapper_Factory implements a_2 {
  private final a_2<ArchiveMetadataMapper> archiveMetadataMapperProvider;

  private final a_2<ArchiveImageMapper> archiveImageMapperProvider;

  private final a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider;

  /**
   * The subscription plan mapper is held under the name getRequiredSubscriptionProvider; order
   * must match the ArchiveItemMapper constructor.
   */
  public ArchiveItemMapper_Factory(a_2<ArchiveMetadataMapper> archiveMetadataMapperProvider,
      a_2<ArchiveImageMapper> archiveImageMapperProvider,
      a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    this.archiveMetadataMapperProvider = archiveMetadataMapperProvider;
    this.archiveImageMapperProvider = archiveImageMapperProvider;
    this.getRequiredSubscriptionProvider = getRequiredSubscriptionProvider;
  }

  @Override
  public ArchiveItemMapper get() {
    // Each get reads all three providers and builds a new mapper, so the nested mappers come from
    // their own providers.
    return newInstance(archiveMetadataMapperProvider.get(), archiveImageMapperProvider.get(), getRequiredSubscriptionProvider.get());
  }

  public static ArchiveItemMapper_Factory create(
      a_2<ArchiveMetadataMapper> archiveMetadataMapperProvider,
      a_2<ArchiveImageMapper> archiveImageMapperProvider,
      a_2<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    return new ArchiveItemMapper_Factory(archiveMetadataMapperProvider, archiveImageMapperProvider, getRequiredSubscriptionProvider);
  }

  /**
   * The static form builds the mapper from ready values, in the same argument order as the
   * constructor.
   */
  public static ArchiveItemMapper newInstance(ArchiveMetadataMapper archiveMetadataMapper,
      ArchiveImageMapper archiveImageMapper, SubscriptionPlanMapper getRequiredSubscription) {
    return new ArchiveItemMapper(archiveMetadataMapper, archiveImageMapper, getRequiredSubscription);
  }
}
