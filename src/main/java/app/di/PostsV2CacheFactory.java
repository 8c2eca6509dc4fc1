package app.di;

import inject.Factory;

import internal.Preconditions;

import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache;

public final class PostsV2CacheFactory implements Factory {
  /**
   * Needs no inputs. A null from the module is rejected.
   */
  public static PostsV2Cache postsV2Cache(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.postsV2Cache());
  }
}
