/*
 * Declares the injection call that the generated component is cast to for the video player
 * fragment.
 */
package uk.co.valroro.domain.video;

public interface PostVideoPlayerFragmentInjector {
  void inject(PostVideoPlayerFragment.EntryPoint fragment);
}
