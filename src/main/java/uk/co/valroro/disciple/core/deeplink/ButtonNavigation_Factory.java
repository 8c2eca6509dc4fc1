/*
 * Supplies ButtonNavigation instances to the injector. It stores five providers, for the fragment,
 * AppNavigator, DeepLinkExecutor, DeepLinkArgumentsFactory and UrlLauncher. It resolves all of
 * them only when get is called, then passes the results to the ButtonNavigation constructor in
 * that order.
 */
package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.Fragment;

import javax.inject.Provider;

import app.nav.AppNavigator;

import browser.UrlLauncher;

public final class ButtonNavigation_Factory implements Provider<ButtonNavigation> {
  /**
   * The fields hold providers, not values, so each dependency is looked up at the moment a
   * ButtonNavigation is built.
   */
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AppNavigator> navigationHandlerProvider;

  private final Provider<DeepLinkExecutor> deepLinkExecutorProvider;

  private final Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  private final Provider<UrlLauncher> urlNavActionProvider;

  public ButtonNavigation_Factory(Provider<Fragment> fragmentProvider,
      Provider<AppNavigator> navigationHandlerProvider,
      Provider<DeepLinkExecutor> deepLinkExecutorProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider,
      Provider<UrlLauncher> urlNavActionProvider) {
    this.fragmentProvider = fragmentProvider;
    this.navigationHandlerProvider = navigationHandlerProvider;
    this.deepLinkExecutorProvider = deepLinkExecutorProvider;
    this.deepLinkArgumentsFactoryProvider = deepLinkArgumentsFactoryProvider;
    this.urlNavActionProvider = urlNavActionProvider;
  }

  @Override
  public ButtonNavigation get() {
    // A new ButtonNavigation is built on each call, and each provider is asked again every time.
    return newInstance(fragmentProvider.get(), navigationHandlerProvider.get(), deepLinkExecutorProvider.get(), deepLinkArgumentsFactoryProvider.get(), urlNavActionProvider.get());
  }

  /**
   * Static wiring entry that, like the constructor, only stores the providers.
   */
  public static ButtonNavigation_Factory create(Provider<Fragment> fragmentProvider,
      Provider<AppNavigator> navigationHandlerProvider,
      Provider<DeepLinkExecutor> deepLinkExecutorProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider,
      Provider<UrlLauncher> urlNavActionProvider) {
    return new ButtonNavigation_Factory(fragmentProvider, navigationHandlerProvider, deepLinkExecutorProvider, deepLinkArgumentsFactoryProvider, urlNavActionProvider);
  }

  /**
   * Lets callers that already hold all five objects build one without providers, and get also goes
   * through here.
   */
  public static ButtonNavigation newInstance(Fragment fragment, AppNavigator navigationHandler,
      DeepLinkExecutor deepLinkExecutor, DeepLinkArgumentsFactory deepLinkArgumentsFactory,
      UrlLauncher urlNavAction) {
    return new ButtonNavigation(fragment, navigationHandler, deepLinkExecutor, deepLinkArgumentsFactory, urlNavAction);
  }
}
