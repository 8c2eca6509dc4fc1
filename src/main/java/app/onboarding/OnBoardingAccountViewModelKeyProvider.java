package app.onboarding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the account ViewModel key as a String through Provider.get().
 */
public final class OnBoardingAccountViewModelKeyProvider implements Provider<String> {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    // The key is the class name, checked non-null as a provided value.
    return Preconditions.checkNotNullFromProvides(OnBoardingAccountViewModelKey.qualifiedName());
  }
}
