/*
 * Provider whose get returns viewModelKey, the account view model's class name passed through
 * Dagger's non-null check.
 */
package app.onboarding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OnBoardingAccountViewModelKeyProvider implements Provider<String> {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(OnBoardingAccountViewModelKey.qualifiedName());
  }
}
