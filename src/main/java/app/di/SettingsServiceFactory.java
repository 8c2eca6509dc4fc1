/*
 * Obtains a SettingsService from the Application and Retrofit through AppModule.settingsService.
 * Unlike the other service factories it also needs the Application, and it throws
 * NullPointerException if the module returns null.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.settings.SettingsService;

public final class SettingsServiceFactory {
  public static SettingsService settingsService(AppModule module, Application application, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.settingsService(application, retrofit));
  }
}
