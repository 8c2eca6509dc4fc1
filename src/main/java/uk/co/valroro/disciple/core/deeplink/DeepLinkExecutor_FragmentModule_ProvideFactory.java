package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.Fragment;

import ce.b_2;

import if_.a_2;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.service.members.MembersService;
import uk.co.valroro.disciple.core.service.posts.PostsService;

/**
 * Supplies DeepLinkExecutor through the fragment module; same inputs as the activity variant
 * except a Fragment replaces the activity.
 */
public final class DeepLinkExecutor_FragmentModule_ProvideFactory implements a_2<DeepLinkExecutor> {
  private final DeepLinkExecutor.FragmentModule module;

  private final a_2<Fragment> fragmentProvider;

  /**
   * Unboxed to int when passed to provide, so a null from this provider throws.
   */
  private final a_2<Integer> versionCodeProvider;

  private final a_2<PostsService> postsServiceProvider;

  private final a_2<MembersService> membersServiceProvider;

  private final a_2<AnalyticsRepository> analyticsRepositoryProvider;

  private final a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  public DeepLinkExecutor_FragmentModule_ProvideFactory(DeepLinkExecutor.FragmentModule module,
      a_2<Fragment> fragmentProvider, a_2<Integer> versionCodeProvider,
      a_2<PostsService> postsServiceProvider, a_2<MembersService> membersServiceProvider,
      a_2<AnalyticsRepository> analyticsRepositoryProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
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
    // Every provider is read on each call; nothing is cached here.
    return provide(module, fragmentProvider.get(), versionCodeProvider.get(), postsServiceProvider.get(), membersServiceProvider.get(), analyticsRepositoryProvider.get(), deepLinkArgumentsFactoryProvider.get());
  }

  public static DeepLinkExecutor_FragmentModule_ProvideFactory create(DeepLinkExecutor.FragmentModule module,
      a_2<Fragment> fragmentProvider, a_2<Integer> versionCodeProvider,
      a_2<PostsService> postsServiceProvider, a_2<MembersService> membersServiceProvider,
      a_2<AnalyticsRepository> analyticsRepositoryProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    return new DeepLinkExecutor_FragmentModule_ProvideFactory(module, fragmentProvider, versionCodeProvider, postsServiceProvider, membersServiceProvider, analyticsRepositoryProvider, deepLinkArgumentsFactoryProvider);
  }

  public static DeepLinkExecutor provide(DeepLinkExecutor.FragmentModule instance, Fragment fragment, int versionCode,
      PostsService postsService, MembersService membersService,
      AnalyticsRepository analyticsRepository, DeepLinkArgumentsFactory args) {
    // The module's result goes through b_2.c before being returned.
    return b_2.c(instance.provide(fragment, versionCode, postsService, membersService, analyticsRepository, args));
  }
}
