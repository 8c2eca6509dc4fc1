package app.di;

import android.app.Application;

import inject.Factory;

import internal.Preconditions;

import support.ApplicationHelper;

public final class ApplicationHelperFactory implements Factory {
  /**
   * Builds the helper from the Application. A null module result is rejected.
   */
  public static ApplicationHelper applicationHelper(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.applicationHelper(application));
  }
}
