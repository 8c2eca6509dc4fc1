package uk.co.valroro.feature.archive.data;

import if_.a_2;

public final class ArchiveMetadataMapper_Factory implements a_2 {
  private final a_2<ArchiveImageMapper> archiveImageMapperProvider;

  public ArchiveMetadataMapper_Factory(a_2<ArchiveImageMapper> archiveImageMapperProvider) {
    this.archiveImageMapperProvider = archiveImageMapperProvider;
  }

  @Override
  public ArchiveMetadataMapper get() {
    // A new metadata mapper is built on each get, using whatever image mapper the provider
    // returns.
    return newInstance(archiveImageMapperProvider.get());
  }

  public static ArchiveMetadataMapper_Factory create(
      a_2<ArchiveImageMapper> archiveImageMapperProvider) {
    return new ArchiveMetadataMapper_Factory(archiveImageMapperProvider);
  }

  public static ArchiveMetadataMapper newInstance(ArchiveImageMapper archiveImageMapper) {
    return new ArchiveMetadataMapper(archiveImageMapper);
  }
}
