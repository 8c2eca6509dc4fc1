/*
 * Its single method is how the fragment component fills a MenuFragment.EntryPoint's injected
 * fields.
 */
package uk.co.valroro.fragment;

/**
 * Implemented by the fragment component, which Hilt_MenuFragment_EntryPoint.inject() casts to this
 * type.
 */
public interface MenuFragmentInjector {
  void injectMenuFragment(MenuFragment.EntryPoint menuFragment);
}
