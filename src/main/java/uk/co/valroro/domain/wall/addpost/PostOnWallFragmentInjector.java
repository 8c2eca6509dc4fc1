package uk.co.valroro.domain.wall.addpost;

public interface PostOnWallFragmentInjector {
  /**
   * Receives the fragment as its entry point and fills its injected members.
   */
  void inject(PostOnWallFragment.EntryPoint fragment);
}
