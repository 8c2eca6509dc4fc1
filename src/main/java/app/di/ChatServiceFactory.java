/*
 * Obtains a ChatService by passing Retrofit to AppModule.chatService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.messaging.ChatService;

public final class ChatServiceFactory {
  public static ChatService chatService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.chatService(retrofit));
  }
}
