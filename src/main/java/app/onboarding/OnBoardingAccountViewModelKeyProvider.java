package app.onboarding;

import ce.b_2;

/**
 * Supplies the account ViewModel key as a String through the get() of if_.a_2.
 */
public final class OnBoardingAccountViewModelKeyProvider implements if_.a_2 {

  @Override
  public String get() {
    return viewModelKey();
  }

  public static String viewModelKey() {
    // The key comes from b_2.c applied to the class name.
    return b_2.c(OnBoardingAccountViewModelKey.qualifiedName());
  }
}
