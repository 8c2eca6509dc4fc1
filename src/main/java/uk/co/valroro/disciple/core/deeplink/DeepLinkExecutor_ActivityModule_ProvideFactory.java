package uk.co.valroro.disciple.core.deeplink;

import androidx.fragment.app.FragmentActivity;

import ce.b_2;

import if_.a_2;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.service.members.MembersService;
import uk.co.valroro.disciple.core.service.posts.PostsService;

/**
 * Supplies DeepLinkExecutor through the activity module, using the hosting FragmentActivity.
 */
public final class DeepLinkExecutor_ActivityModule_ProvideFactory implements a_2<DeepLinkExecutor> {
  private final DeepLinkExecutor.ActivityModule module;

  private final a_2<FragmentActivity> fragmentActivityProvider;

  /**
   * Boxed Integer provider; it is unboxed when passed to provide, so a null value would throw
   * there.
   */
  private final a_2<Integer> versionCodeProvider;

  private final a_2<PostsService> postsServiceProvider;

  private final a_2<MembersService> membersServiceProvider;

  private final a_2<AnalyticsRepository> analyticsRepositoryProvider;

  private final a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider;

  public DeepLinkExecutor_ActivityModule_ProvideFactory(DeepLinkExecutor.ActivityModule module,
      a_2<FragmentActivity> fragmentActivityProvider,
      a_2<Integer> versionCodeProvider, a_2<PostsService> postsServiceProvider,
      a_2<MembersService> membersServiceProvider,
      a_2<AnalyticsRepository> analyticsRepositoryProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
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
    // All six providers are read on every call, so each executor gets whatever their scopes hand
    // out at that time.
    return provide(module, fragmentActivityProvider.get(), versionCodeProvider.get(), postsServiceProvider.get(), membersServiceProvider.get(), analyticsRepositoryProvider.get(), deepLinkArgumentsFactoryProvider.get());
  }

  public static DeepLinkExecutor_ActivityModule_ProvideFactory create(DeepLinkExecutor.ActivityModule module,
      a_2<FragmentActivity> fragmentActivityProvider, a_2<Integer> versionCodeProvider,
      a_2<PostsService> postsServiceProvider, a_2<MembersService> membersServiceProvider,
      a_2<AnalyticsRepository> analyticsRepositoryProvider,
      a_2<DeepLinkArgumentsFactory> deepLinkArgumentsFactoryProvider) {
    return new DeepLinkExecutor_ActivityModule_ProvideFactory(module, fragmentActivityProvider, versionCodeProvider, postsServiceProvider, membersServiceProvider, analyticsRepositoryProvider, deepLinkArgumentsFactoryProvider);
  }

  public static DeepLinkExecutor provide(DeepLinkExecutor.ActivityModule instance,
      FragmentActivity fragmentActivity, int versionCode, PostsService postsService,
      MembersService membersService, AnalyticsRepository analyticsRepository,
      DeepLinkArgumentsFactory args) {
    // The module's result goes through b_2.c before being returned.
    return b_2.c(instance.provide(fragmentActivity, versionCode, postsService, membersService, analyticsRepository, args));
  }
}
