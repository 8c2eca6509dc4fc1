/*
 * Obtains a ConversationService by passing Retrofit to AppModule.conversationService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.conversation.ConversationService;

public final class ConversationServiceFactory {
  public static ConversationService conversationService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.conversationService(retrofit));
  }
}
