/*
 * Declares the injection call the generated component is cast to for the wall fragment.
 */
package uk.co.valroro.domain.wall;

public interface WallFragmentInjector {
  void inject(WallFragmentV2.EntryPoint fragment);
}
