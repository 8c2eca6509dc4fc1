package app.di;

import inject.Factory;

import internal.Preconditions;

import retrofit2.Retrofit;

import support.ApplicationHelper;

import uk.co.valroro.disciple.core.service.upload.UploadService;

public final class UploadServiceFactory implements Factory {
  /**
   * The ApplicationHelper is passed through as accountActions. A null module result is rejected.
   */
  public static UploadService uploadService(AppModule module, Retrofit retrofit, ApplicationHelper accountActions) {
    return Preconditions.checkNotNullFromProvides(module.uploadService(retrofit, accountActions));
  }
}
