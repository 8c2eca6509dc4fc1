/*
 * Obtains a PostsService by passing Retrofit to AppModule.postsService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.posts.PostsService;

public final class PostsServiceFactory {
  public static PostsService postsService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.postsService(retrofit));
  }
}
