/*
 * Supplies a DeepLinkExecutor for activity-scoped wiring by delegating to
 * DeepLinkExecutor.ActivityModule.provide. It keeps the module instance plus six providers,
 * resolves them all on each get, and hands the results to the module method, rejecting a null
 * result. DeepLinkExecutor_FragmentModule_ProvideFactory takes the same services but a Fragment in
 * place of a FragmentActivity.
 */
package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.service.members.MembersService;
import uk.co.valroro.disciple.core.service.posts.PostsService;

public final class DeepLinkExecutor_ActivityModule_ProvideFactory implements Provider<DeepLinkExecutor> {
  /**
   * The module is held as a concrete object rather than a provider because provide is an instance
   * method on it.
   */
  private final DeepLinkExecutor.ActivityModule module;

  private final Provider<FragmentActivity> fragmentActivityProvider;

  /**
   * The value from this Integer provider is unboxed to int when passed to provide, so a null from
   * it would throw NullPointerException there.
   */
  private final Provider<Integer> versionCodeProvider;

  private final Provider<PostsService> postsServiceProvider;

  private final Provider<MembersService> membersServiceProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  private final Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  public DeepLinkExecutor_ActivityModule_ProvideFactory(DeepLinkExecutor.ActivityModule module,
      Provider<FragmentActivity> fragmentActivityProvider,
      Provider<Integer> versionCodeProvider, Provider<PostsService> postsServiceProvider,
      Provider<MembersService> membersServiceProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    this.module = module;
    this.fragmentActivityProvider = fragmentActivityProvider;
    this.versionCodeProvider = versionCodeProvider;
    this.postsServiceProvider = postsServiceProvider;
    this.membersServiceProvider = membersServiceProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
    this.deepLinkArgumentsFactoryProvider = deepLinkArgumentsFactoryProvider;
  }

  @Override
  public DeepLinkExecutor get() {
    // Every call resolves all six providers anew and asks the module for a fresh executor, so
    // nothing is cached here.
    return provide(module, fragmentActivityProvider.get(), versionCodeProvider.get(), postsServiceProvider.get(), membersServiceProvider.get(), analyticsRepositoryProvider.get(), deepLinkArgumentsFactoryProvider.get());
  }

  /**
   * Stores the module and providers without resolving anything.
   */
  public static DeepLinkExecutor_ActivityModule_ProvideFactory create(DeepLinkExecutor.ActivityModule module,
      Provider<FragmentActivity> fragmentActivityProvider, Provider<Integer> versionCodeProvider,
      Provider<PostsService> postsServiceProvider, Provider<MembersService> membersServiceProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    return new DeepLinkExecutor_ActivityModule_ProvideFactory(module, fragmentActivityProvider, versionCodeProvider, postsServiceProvider, membersServiceProvider, analyticsRepositoryProvider, deepLinkArgumentsFactoryProvider);
  }

  public static DeepLinkExecutor provide(DeepLinkExecutor.ActivityModule instance,
      FragmentActivity fragmentActivity, int versionCode, PostsService postsService,
      MembersService membersService, AnalyticsRepository analyticsRepository,
      DeepLinkArgumentsFactory args) {
    // checkNotNullFromProvides throws if the module's provide returns null, so a missing executor
    // fails here instead of later at a use site.
    return Preconditions.checkNotNullFromProvides(instance.provide(fragmentActivity, versionCode, postsService, membersService, analyticsRepository, args));
  }
}
