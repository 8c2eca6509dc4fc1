package uk.co.valroro.domain.wall.account;

public interface AccountWallFragmentInjector {
  /**
   * Receives the fragment as its entry point and fills its injected members.
   */
  void inject(AccountWallFragmentV2.EntryPoint fragment);
}
