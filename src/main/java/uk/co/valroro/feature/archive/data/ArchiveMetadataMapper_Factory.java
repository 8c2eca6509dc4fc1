/*
 * Builds an ArchiveMetadataMapper around an ArchiveImageMapper taken from its provider. Each get
 * resolves the provider again and makes a new mapper.
 */
package uk.co.valroro.feature.archive.data;

import javax.inject.Provider;

public final class ArchiveMetadataMapper_Factory implements Provider {
  private final Provider<ArchiveImageMapper> archiveImageMapperProvider;

  public ArchiveMetadataMapper_Factory(Provider<ArchiveImageMapper> archiveImageMapperProvider) {
    this.archiveImageMapperProvider = archiveImageMapperProvider;
  }

  @Override
  public ArchiveMetadataMapper get() {
    return newInstance(archiveImageMapperProvider.get());
  }

  public static ArchiveMetadataMapper_Factory create(
      Provider<ArchiveImageMapper> archiveImageMapperProvider) {
    return new ArchiveMetadataMapper_Factory(archiveImageMapperProvider);
  }

  /**
   * Static path for callers that already hold an image mapper, bypassing the provider.
   */
  public static ArchiveMetadataMapper newInstance(ArchiveImageMapper archiveImageMapper) {
    return new ArchiveMetadataMapper(archiveImageMapper);
  }
}
