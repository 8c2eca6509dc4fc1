/*
 * Injection method that the component must implement; FriendsPagerFragmentBase casts the component
 * to this type.
 */
package uk.co.valroro.domain.friendsandfollowers;

public interface FriendsPagerInjector {
    void inject(FriendsPagerFragment.EntryPoint entryPoint);
}
