/*
 * Contract a component implements to inject members into WelcomeVideoActivity.EntryPoint.
 */
package uk.co.valroro.feature.welcome.ui;

public interface WelcomeVideoActivityInjector {
  void injectWelcomeVideoActivity(WelcomeVideoActivity.EntryPoint welcomeVideoActivity);
}
