/*
 * Supplies GroupsRepository objects from a Retrofit provider. Each get() pulls a Retrofit at call
 * time and passes it to newInstance, which constructs a fresh repository on every call.
 */
package uk.co.valroro.disciple.core.repository.groups;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GroupsRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  public GroupsRepository_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GroupsRepository get() {
    // The Retrofit is fetched on each call rather than when the factory is constructed.
    return newInstance(retrofitProvider.get());
  }

  public static GroupsRepository_Factory create(Provider<Retrofit> retrofitProvider) {
    return new GroupsRepository_Factory(retrofitProvider);
  }

  public static GroupsRepository newInstance(Retrofit retrofit) {
    return new GroupsRepository(retrofit);
  }
}
