package uk.co.valroro.disciple.core.repository.groups;

import if_.a_2;

import rh.u_2;

/**
 * Stores a provider rather than a built value, so each call to get() builds a new GroupsRepository
 * from whatever the provider returns then.
 */
public final class GroupsRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  public GroupsRepository_Factory(a_2<u_2> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GroupsRepository get() {
    return newInstance(retrofitProvider.get());
  }

  public static GroupsRepository_Factory create(a_2<u_2> retrofitProvider) {
    return new GroupsRepository_Factory(retrofitProvider);
  }

  /**
   * Static builder usable without a factory instance.
   */
  public static GroupsRepository newInstance(u_2 retrofit) {
    return new GroupsRepository(retrofit);
  }
}
