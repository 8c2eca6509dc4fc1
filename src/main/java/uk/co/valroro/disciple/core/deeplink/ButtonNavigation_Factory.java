package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.Fragment;

import if_.a_2;

import app.nav.AppNavigator;

import browser.UrlLauncher;

/**
 * Builds a ButtonNavigation from five providers, all read afresh on each get().
 */
public final class ButtonNavigation_Factory implements a_2<ButtonNavigation> {
  private final a_2<Fragment> fragmentProvider;

  private final a_2<AppNavigator> navigationHandlerProvider;

  private final a_2<DeepLinkExecutor> deepLinkExecutorProvider;

  private final a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  private final a_2<UrlLauncher> urlNavActionProvider;

  public ButtonNavigation_Factory(a_2<Fragment> fragmentProvider,
      a_2<AppNavigator> navigationHandlerProvider,
      a_2<DeepLinkExecutor> deepLinkExecutorProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider,
      a_2<UrlLauncher> urlNavActionProvider) {
    this.fragmentProvider = fragmentProvider;
    this.navigationHandlerProvider = navigationHandlerProvider;
    this.deepLinkExecutorProvider = deepLinkExecutorProvider;
    this.deepLinkArgumentsFactoryProvider = deepLinkArgumentsFactoryProvider;
    this.urlNavActionProvider = urlNavActionProvider;
  }

  @Override
  public ButtonNavigation get() {
    // Argument order must match the ButtonNavigation constructor: fragment, navigator, deep link
    // executor, arguments factory, URL launcher.
    return newInstance(fragmentProvider.get(), navigationHandlerProvider.get(), deepLinkExecutorProvider.get(), deepLinkArgumentsFactoryProvider.get(), urlNavActionProvider.get());
  }

  public static ButtonNavigation_Factory create(a_2<Fragment> fragmentProvider,
      a_2<AppNavigator> navigationHandlerProvider,
      a_2<DeepLinkExecutor> deepLinkExecutorProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider,
      a_2<UrlLauncher> urlNavActionProvider) {
    return new ButtonNavigation_Factory(fragmentProvider, navigationHandlerProvider, deepLinkExecutorProvider, deepLinkArgumentsFactoryProvider, urlNavActionProvider);
  }

  public static ButtonNavigation newInstance(Fragment fragment, AppNavigator navigationHandler,
      DeepLinkExecutor deepLinkExecutor, DeepLinkArgumentsFactory deepLinkArgumentsFactory,
      UrlLauncher urlNavAction) {
    return new ButtonNavigation(fragment, navigationHandler, deepLinkExecutor, deepLinkArgumentsFactory, urlNavAction);
  }
}
