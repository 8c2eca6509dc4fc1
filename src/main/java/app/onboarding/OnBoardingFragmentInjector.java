/*
 * Contract the generated component is cast to, to inject onboarding fragments.
 */
package app.onboarding;

public interface OnBoardingFragmentInjector {
  void injectFragment(OnBoardingWebViewFragment.Default fragment);
}
