/*
 * Contract a component implements to inject members into OnBoardingActivity.EntryPoint.
 */
package uk.co.valroro.feature.onboarding.ui;

public interface OnBoardingActivityInjector {
  void injectActivity(OnBoardingActivity.EntryPoint onBoardingActivity);
}
