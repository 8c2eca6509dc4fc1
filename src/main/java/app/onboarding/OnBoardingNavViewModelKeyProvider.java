package app.onboarding;

import ce.b_2;

/**
 * Supplies the navigation ViewModel key through if_.a_2.
 */
public final class OnBoardingNavViewModelKeyProvider implements if_.a_2 {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    // Passes the qualified name through b_2.c to build the key.
    return b_2.c(OnBoardingNavViewModelKey.qualifiedName());
  }
}
