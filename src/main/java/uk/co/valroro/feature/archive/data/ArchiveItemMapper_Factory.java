/*
 * Builds an ArchiveItemMapper from a metadata mapper, an image mapper and a
 * SubscriptionPlanMapper, each resolved from its provider at get time. get hands the three to
 * newInstance, so each call makes a new mapper.
 */
package uk.co.valroro.feature.archive.data;

import javax.inject.Provider;

import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class ArchiveItemMapper_Factory implements Provider {
  private final Provider<ArchiveMetadataMapper> archiveMetadataMapperProvider;

  private final Provider<ArchiveImageMapper> archiveImageMapperProvider;

  /**
   * Holds the SubscriptionPlanMapper provider; its value becomes the mapper's third constructor
   * argument, getRequiredSubscription.
   */
  private final Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider;

  public ArchiveItemMapper_Factory(Provider<ArchiveMetadataMapper> archiveMetadataMapperProvider,
      Provider<ArchiveImageMapper> archiveImageMapperProvider,
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    this.archiveMetadataMapperProvider = archiveMetadataMapperProvider;
    this.archiveImageMapperProvider = archiveImageMapperProvider;
    this.getRequiredSubscriptionProvider = getRequiredSubscriptionProvider;
  }

  @Override
  public ArchiveItemMapper get() {
    // ArchiveMetadataMapper_Factory also resolves an ArchiveImageMapper. When both image mappers
    // come from ArchiveImageMapper_Factory, the metadata mapper and this mapper each get their own
    // new image mapper.
    return newInstance(archiveMetadataMapperProvider.get(), archiveImageMapperProvider.get(), getRequiredSubscriptionProvider.get());
  }

  public static ArchiveItemMapper_Factory create(
      Provider<ArchiveMetadataMapper> archiveMetadataMapperProvider,
      Provider<ArchiveImageMapper> archiveImageMapperProvider,
      Provider<SubscriptionPlanMapper> getRequiredSubscriptionProvider) {
    return new ArchiveItemMapper_Factory(archiveMetadataMapperProvider, archiveImageMapperProvider, getRequiredSubscriptionProvider);
  }

  public static ArchiveItemMapper newInstance(ArchiveMetadataMapper archiveMetadataMapper,
      ArchiveImageMapper archiveImageMapper, SubscriptionPlanMapper getRequiredSubscription) {
    return new ArchiveItemMapper(archiveMetadataMapper, archiveImageMapper, getRequiredSubscription);
  }
}
