package app.di;

import inject.Factory;

import internal.Preconditions;

public final class ApiBaseUrlFactory implements Factory {
  /**
   * Returns the String from MediaPlayerModule.appVersion(). A null result is rejected.
   */
  public static String appVersion(MediaPlayerModule module) {
    return Preconditions.checkNotNullFromProvides(module.appVersion());
  }
}
