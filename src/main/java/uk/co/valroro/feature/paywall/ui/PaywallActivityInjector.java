/*
 * Contract a component implements to inject members into PaywallActivity.EntryPoint.
 */
package uk.co.valroro.feature.paywall.ui;

public interface PaywallActivityInjector {
  void injectPaywallActivity(PaywallActivity.EntryPoint paywallActivity);
}
