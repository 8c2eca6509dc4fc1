/*
 * Declares the injection call the generated component is cast to for the welcome image activity.
 */
package uk.co.valroro.domain.welcome;

public interface WelcomeImageActivityInjector {
  void inject(WelcomeImageActivity.EntryPoint activity);
}
