/*
 * Returns MediaPlayerModule.appVersion(), throwing NullPointerException when that value is null.
 */
package app.di;


import dagger.internal.Preconditions;

public final class ApiBaseUrlFactory {
  public static String appVersion(MediaPlayerModule module) {
    return Preconditions.checkNotNullFromProvides(module.appVersion());
  }
}
