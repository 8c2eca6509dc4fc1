/*
 * Provider whose get returns viewModelKey, the navigation view model's class name passed through
 * Dagger's non-null check.
 */
package app.onboarding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OnBoardingNavViewModelKeyProvider implements Provider<String> {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(OnBoardingNavViewModelKey.qualifiedName());
  }
}
