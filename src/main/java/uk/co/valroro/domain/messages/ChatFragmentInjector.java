/*
 * HiltChatFragment casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.messages;

public interface ChatFragmentInjector {
  void inject(ChatFragment.EntryPoint entryPoint);
}
