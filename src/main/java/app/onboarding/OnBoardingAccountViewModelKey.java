/*
 * Supplies the account view model's binary class name as a fixed string key.
 */
package app.onboarding;

public final class OnBoardingAccountViewModelKey {

  public static String qualifiedName() {
    return "uk.co.valroro.feature.onboarding.ui.OnBoardingAccountFragment$OnBoardingAccountViewModel";
  }
}
