package uk.co.valroro.feature.archive.data;

import android.app.Application;

import app.network.redirect.RedirectResolver;

import if_.a_2;

import jc.f_2;

import rh.u_2;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class ArchiveItemDownloader_Factory implements a_2 {
  private final a_2<Application> applicationProvider;

  private final a_2<AccountRepository> accountRepositoryProvider;

  private final a_2<RedirectResolver> redirectHeadRequestProvider;

  private final a_2<f_2> gsonBuilderProvider;

  private final a_2<u_2> retrofitProvider;

  /**
   * Argument order must match the ArchiveItemDownloader constructor, since application, account
   * repository, resolver, gson builder and retrofit are passed straight through.
   */
  public ArchiveItemDownloader_Factory(a_2<Application> applicationProvider,
      a_2<AccountRepository> accountRepositoryProvider,
      a_2<RedirectResolver> redirectHeadRequestProvider,
      a_2<f_2> gsonBuilderProvider, a_2<u_2> retrofitProvider) {
    this.applicationProvider = applicationProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.redirectHeadRequestProvider = redirectHeadRequestProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ArchiveItemDownloader get() {
    // All five providers are read on each call, in constructor order, and a new downloader is
    // built every time.
    return newInstance(applicationProvider.get(), accountRepositoryProvider.get(), redirectHeadRequestProvider.get(), gsonBuilderProvider.get(), retrofitProvider.get());
  }

  public static ArchiveItemDownloader_Factory create(
      a_2<Application> applicationProvider,
      a_2<AccountRepository> accountRepositoryProvider,
      a_2<RedirectResolver> redirectHeadRequestProvider,
      a_2<f_2> gsonBuilderProvider,
      a_2<u_2> retrofitProvider) {
    return new ArchiveItemDownloader_Factory(applicationProvider, accountRepositoryProvider, redirectHeadRequestProvider, gsonBuilderProvider, retrofitProvider);
  }

  /**
   * The static form builds a downloader from ready values without any providers.
   */
  public static ArchiveItemDownloader newInstance(Application application,
      AccountRepository accountRepository, RedirectResolver redirectHeadRequest,
      f_2 gsonBuilder, u_2 retrofit) {
    return new ArchiveItemDownloader(application, accountRepository, redirectHeadRequest, gsonBuilder, retrofit);
  }
}
