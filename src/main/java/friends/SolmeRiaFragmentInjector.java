/*
 * Called at most once per fragment instance, on its first onAttach.
 */
package friends;

/**
 * Implemented by the fragment component, which Hilt_FriendsListFragment_FriendsListScreen casts
 * to this type to fill a friends list tab.
 */
public interface SolmeRiaFragmentInjector {
  void inject(FriendsListFragment.FriendsListScreen fragment);
}
