/*
 * Provider that returns the SSO view model class name as a key. checkNotNullFromProvides throws if
 * that name is ever null.
 */
package uk.co.valroro.feature.sso;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SsoViewModelKeyProvider implements Provider<String> {
  @Override
  public String get() {
    return getViewModelKey();
  }

  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(SsoViewModelClassName.getViewModelClassName());
  }
}
