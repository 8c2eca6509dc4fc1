package uk.co.valroro.disciple.core.repository.mentions;

import if_.a_2;

import rh.u_2;

/**
 * Each get() call resolves the provider anew and returns a fresh MentionsRepositoryImpl; nothing
 * is cached here.
 */
public final class MentionsRepositoryImpl_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  public MentionsRepositoryImpl_Factory(a_2<u_2> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MentionsRepositoryImpl get() {
    return newInstance(retrofitProvider.get());
  }

  public static MentionsRepositoryImpl_Factory create(a_2<u_2> retrofitProvider) {
    return new MentionsRepositoryImpl_Factory(retrofitProvider);
  }

  /**
   * Builds directly from a ready value, skipping provider lookup.
   */
  public static MentionsRepositoryImpl newInstance(u_2 retrofit) {
    return new MentionsRepositoryImpl(retrofit);
  }
}
