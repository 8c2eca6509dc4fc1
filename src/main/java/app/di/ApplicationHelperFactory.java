/*
 * Returns the AwsUploader that AppModule.awsUploader builds from the Application, throwing
 * NullPointerException if it is null.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import posts.client.AwsUploader;

public final class ApplicationHelperFactory {
  public static AwsUploader applicationHelper(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.awsUploader(application));
  }
}
