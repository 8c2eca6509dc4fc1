/*
 * Static setters that write a server URL and an event bus factory straight into an
 * OnBoardingWebViewFragment's fields, without checking either value.
 */
package uk.co.valroro.feature.onboarding.ui;

import app.onboarding.OnBoardingWebViewFragment;

public final class NativeWebViewBindings {
  public static void setWebViewArgument(OnBoardingWebViewFragment instance, String webViewArgument) {
    instance.serverUrl = webViewArgument;
  }

  public static void setEventBusListener(OnBoardingWebViewFragment instance,
      NativeWebViewEventBus.BusFactory eventBusListener) {
    instance.nativeWebViewEventBusFactory = eventBusListener;
  }
}
