/*
 * Builds an ArchiveItemDownloader from five dependencies, each held as a provider and resolved
 * only when get is called. create and the constructor both just store the providers. get resolves
 * all five and passes them to newInstance, which calls the constructor, so every get yields a new
 * downloader. Whether the dependencies themselves are shared depends on the providers passed in.
 */
package uk.co.valroro.feature.archive.data;

import android.app.Application;

import app.network.redirect.RedirectResolver;

import javax.inject.Provider;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class ArchiveItemDownloader_Factory implements Provider {
  private final Provider<Application> applicationProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * Holds the RedirectResolver provider; its value becomes the downloader's third constructor
   * argument.
   */
  private final Provider<RedirectResolver> redirectHeadRequestProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  private final Provider<Retrofit> retrofitProvider;

  public ArchiveItemDownloader_Factory(Provider<Application> applicationProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<RedirectResolver> redirectHeadRequestProvider,
      Provider<GsonBuilder> gsonBuilderProvider, Provider<Retrofit> retrofitProvider) {
    this.applicationProvider = applicationProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.redirectHeadRequestProvider = redirectHeadRequestProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ArchiveItemDownloader get() {
    // Providers are queried in constructor-parameter order. A provider that throws stops the build
    // before any downloader is made.
    return newInstance(applicationProvider.get(), accountRepositoryProvider.get(), redirectHeadRequestProvider.get(), gsonBuilderProvider.get(), retrofitProvider.get());
  }

  public static ArchiveItemDownloader_Factory create(
      Provider<Application> applicationProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<RedirectResolver> redirectHeadRequestProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<Retrofit> retrofitProvider) {
    return new ArchiveItemDownloader_Factory(applicationProvider, accountRepositoryProvider, redirectHeadRequestProvider, gsonBuilderProvider, retrofitProvider);
  }

  /**
   * Static, so callers already holding the five objects can build a downloader without providers.
   * Argument order must match the ArchiveItemDownloader constructor.
   */
  public static ArchiveItemDownloader newInstance(Application application,
      AccountRepository accountRepository, RedirectResolver redirectHeadRequest,
      GsonBuilder gsonBuilder, Retrofit retrofit) {
    return new ArchiveItemDownloader(application, accountRepository, redirectHeadRequest, gsonBuilder, retrofit);
  }
}
