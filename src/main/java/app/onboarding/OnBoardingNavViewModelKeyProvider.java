package app.onboarding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the navigation ViewModel key through Provider.
 */
public final class OnBoardingNavViewModelKeyProvider implements Provider<String> {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    // The key is the qualified name, checked non-null as a provided value.
    return Preconditions.checkNotNullFromProvides(OnBoardingNavViewModelKey.qualifiedName());
  }
}
