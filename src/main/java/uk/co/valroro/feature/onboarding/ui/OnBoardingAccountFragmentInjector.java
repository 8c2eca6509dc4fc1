/*
 * Contract a component implements to inject members into OnBoardingAccountFragment.EntryFragment.
 */
package uk.co.valroro.feature.onboarding.ui;

public interface OnBoardingAccountFragmentInjector {
  void injectAccountFragment(OnBoardingAccountFragment.EntryFragment onBoardingAccountFragment);
}
