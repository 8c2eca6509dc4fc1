/*
 * Supplies the navigation view model's binary class name as a fixed key.
 */
package app.onboarding;

public final class OnBoardingNavViewModelKey {

  public static String qualifiedName() {
    return "uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation$OnBoardingNavViewModel";
  }
}
