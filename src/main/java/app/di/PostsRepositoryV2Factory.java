/*
 * Builds a PostsRepositoryV2 through AppModule.postsRepository from the Application, posts
 * service, PostsV2Cache, post-uploaded repository, event bus, purchase supplier, plan mapper and
 * friend-requests repository.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import app.billing.PurchaseSupplier;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository;
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepositoryV2;
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2;
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache;
import uk.co.valroro.disciple.core.service.posts.PostsService;
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class PostsRepositoryV2Factory {
  public static PostsRepositoryV2 postsRepositoryV2(AppModule module, Application application,
      PostsService service, PostsV2Cache cache, PostUploadedRepositoryV2 postUploadedRepository,
      DiscipleEventBus eventBus, PurchaseSupplier purchaseSupplier, SubscriptionPlanMapper planMapper,
      FriendRequestsRepository friendRequestsRepository) {
    // This calls AppModule's postsRepository overload that takes eight arguments and returns
    // PostsRepositoryV2, which is not PostsModule.postsRepository; a null result raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.postsRepository(application, service, cache, postUploadedRepository, eventBus, purchaseSupplier, planMapper, friendRequestsRepository));
  }
}
