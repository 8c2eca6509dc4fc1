/*
 * Obtains an UploadService from Retrofit and an AwsUploader through AppModule.uploadService, so
 * the uploader must exist first; a null result from the module raises NullPointerException.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import posts.client.AwsUploader;

import uk.co.valroro.disciple.core.service.upload.UploadService;

public final class UploadServiceFactory {
  public static UploadService uploadService(AppModule module, Retrofit retrofit, AwsUploader accountActions) {
    return Preconditions.checkNotNullFromProvides(module.uploadService(retrofit, accountActions));
  }
}
