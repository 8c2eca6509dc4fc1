/*
 * Lets the base fill the screen's fields without knowing the component's concrete type.
 */
package uk.co.valroro.domain.messages;

/**
 * Implemented by the fragment component; the new-conversation screen's Hilt base (chat.Comment2)
 * casts its component to this to fill the screen's fields.
 */
public interface ConversationCreateFragmentInjector {

    void inject(ConversationCreateFragment fragment);
}
