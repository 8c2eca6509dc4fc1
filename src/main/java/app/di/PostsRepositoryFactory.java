/*
 * Builds the older PostsRepository through PostsModule.postsRepository. It needs the posts
 * service, Application, upload service, the newer PostsRepositoryV2, both post-uploaded
 * repositories, the event bus, the purchase supplier and the subscription plan mapper, so every
 * one of them must be available before it can be created.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import app.billing.PurchaseSupplier;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepository;
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepositoryV2;
import uk.co.valroro.disciple.core.repository.posts.PostsRepository;
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2;
import uk.co.valroro.disciple.core.service.posts.PostsService;
import uk.co.valroro.disciple.core.service.upload.UploadService;
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper;

public final class PostsRepositoryFactory {
  public static PostsRepository postsRepository(PostsModule module, PostsService service,
      Application application, UploadService uploadService, PostsRepositoryV2 postsRepositoryV2,
      PostUploadedRepository postUploadedRepository, PostUploadedRepositoryV2 postUploadedRepositoryV2,
      DiscipleEventBus eventBus, PurchaseSupplier purchaseSupplier, SubscriptionPlanMapper planMapper) {
    // The arguments go to the module in a different order from this method's parameters: service
    // comes first and application second. checkNotNullFromProvides throws NullPointerException if
    // the module returns null.
    return Preconditions.checkNotNullFromProvides(module.postsRepository(service, application, uploadService, postsRepositoryV2, postUploadedRepository, postUploadedRepositoryV2, eventBus, purchaseSupplier, planMapper));
  }
}
