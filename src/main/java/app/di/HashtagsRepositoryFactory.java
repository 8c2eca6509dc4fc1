/*
 * Builds a HashtagsRepository around a HashtagsService through AppModule.hashtagsRepository,
 * throwing NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository;
import uk.co.valroro.disciple.core.service.hashtag.HashtagsService;

public final class HashtagsRepositoryFactory {
  public static HashtagsRepository hashtagsRepository(AppModule module, HashtagsService service) {
    return Preconditions.checkNotNullFromProvides(module.hashtagsRepository(service));
  }
}
