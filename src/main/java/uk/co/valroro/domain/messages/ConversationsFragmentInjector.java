/*
 * HiltConversationsFragment.injectOnce calls inject at most once per fragment instance.
 */
package uk.co.valroro.domain.messages;

/**
 * Implemented by the fragment component; HiltConversationsFragment casts its component to this to
 * fill the messages tab's fields.
 */
public interface ConversationsFragmentInjector {

    void inject(ConversationsFragment fragment);
}
