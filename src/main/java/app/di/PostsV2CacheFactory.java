/*
 * Returns the PostsV2Cache from AppModule.postsV2Cache, which takes no inputs, throwing
 * NullPointerException if it is null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache;

public final class PostsV2CacheFactory {
  public static PostsV2Cache postsV2Cache(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.postsV2Cache());
  }
}
