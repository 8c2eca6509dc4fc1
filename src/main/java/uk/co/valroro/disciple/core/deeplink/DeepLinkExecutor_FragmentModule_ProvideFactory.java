/*
 * Supplies a DeepLinkExecutor for fragment-scoped wiring through
 * DeepLinkExecutor.FragmentModule.provide. The module instance and six providers are stored at
 * construction. On get it resolves the fragment, version code, posts and members services,
 * analytics repository and arguments factory, in that order. It passes them to the module, whose
 * result must be non-null.
 */
package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.Fragment;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.service.members.MembersService;
import uk.co.valroro.disciple.core.service.posts.PostsService;

public final class DeepLinkExecutor_FragmentModule_ProvideFactory implements Provider<DeepLinkExecutor> {
  /**
   * Held directly because provide is called on this instance.
   */
  private final DeepLinkExecutor.FragmentModule module;

  private final Provider<Fragment> fragmentProvider;

  /**
   * Unboxed to int at the call to provide, so a null Integer here ends in NullPointerException
   * before the module runs.
   */
  private final Provider<Integer> versionCodeProvider;

  private final Provider<PostsService> postsServiceProvider;

  private final Provider<MembersService> membersServiceProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  private final Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  public DeepLinkExecutor_FragmentModule_ProvideFactory(DeepLinkExecutor.FragmentModule module,
      Provider<Fragment> fragmentProvider, Provider<Integer> versionCodeProvider,
      Provider<PostsService> postsServiceProvider, Provider<MembersService> membersServiceProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
    this.versionCodeProvider = versionCodeProvider;
    this.postsServiceProvider = postsServiceProvider;
    this.membersServiceProvider = membersServiceProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
    this.deepLinkArgumentsFactoryProvider = deepLinkArgumentsFactoryProvider;
  }

  @Override
  public DeepLinkExecutor get() {
    // There is no caching: two calls give two executors, each built from freshly resolved
    // dependencies.
    return provide(module, fragmentProvider.get(), versionCodeProvider.get(), postsServiceProvider.get(), membersServiceProvider.get(), analyticsRepositoryProvider.get(), deepLinkArgumentsFactoryProvider.get());
  }

  /**
   * Construction only, and the providers are not invoked until get.
   */
  public static DeepLinkExecutor_FragmentModule_ProvideFactory create(DeepLinkExecutor.FragmentModule module,
      Provider<Fragment> fragmentProvider, Provider<Integer> versionCodeProvider,
      Provider<PostsService> postsServiceProvider, Provider<MembersService> membersServiceProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    return new DeepLinkExecutor_FragmentModule_ProvideFactory(module, fragmentProvider, versionCodeProvider, postsServiceProvider, membersServiceProvider, analyticsRepositoryProvider, deepLinkArgumentsFactoryProvider);
  }

  /**
   * Static so that callers holding concrete objects can build an executor without providers.
   */
  public static DeepLinkExecutor provide(DeepLinkExecutor.FragmentModule instance, Fragment fragment, int versionCode,
      PostsService postsService, MembersService membersService,
      AnalyticsRepository analyticsRepository, DeepLinkArgumentsFactory args) {
    // A null from the module's provide raises an error right here, keeping a null executor out of
    // the graph.
    return Preconditions.checkNotNullFromProvides(instance.provide(fragment, versionCode, postsService, membersService, analyticsRepository, args));
  }
}
