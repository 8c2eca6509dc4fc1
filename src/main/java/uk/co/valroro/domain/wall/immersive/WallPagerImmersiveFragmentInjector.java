package uk.co.valroro.domain.wall.immersive;

public interface WallPagerImmersiveFragmentInjector {
  /**
   * Receives the fragment as its entry point and fills its injected members.
   */
  void inject(WallPagerImmersiveFragment.EntryPoint fragment);
}
