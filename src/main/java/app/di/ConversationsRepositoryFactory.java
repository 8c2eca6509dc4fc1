/*
 * Builds a ConversationsRepository on top of a ConversationService through
 * AppModule.conversationsRepository, throwing NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository;
import uk.co.valroro.disciple.core.service.conversation.ConversationService;

public final class ConversationsRepositoryFactory {
  public static ConversationsRepository conversationsRepository(AppModule module, ConversationService service) {
    return Preconditions.checkNotNullFromProvides(module.conversationsRepository(service));
  }
}
