/*
 * Builds a CommentsRepositoryV2 through AppModule.commentsRepository from the Application, event
 * bus, posts repository, upload service, Retrofit, messaging service, app repository and
 * friend-requests repository.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2;
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository;
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2;
import uk.co.valroro.disciple.core.service.messaging.MessagingService2;
import uk.co.valroro.disciple.core.service.upload.UploadService;

public final class CommentsRepositoryFactory {
  public static CommentsRepositoryV2 commentsRepository(AppModule module, Application application,
      DiscipleEventBus eventBus, PostsRepositoryV2 postsRepositoryV2, UploadService uploadService,
      Retrofit retrofit, MessagingService2 messagingService, AppRepository appRepository,
      FriendRequestsRepository friendRequestsRepository) {
    // The eight arguments are handed over in the order they arrive; checkNotNullFromProvides then
    // throws NullPointerException rather than let a null repository reach those that depend on it.
    return Preconditions.checkNotNullFromProvides(module.commentsRepository(application, eventBus, postsRepositoryV2, uploadService, retrofit, messagingService, appRepository, friendRequestsRepository));
  }
}
