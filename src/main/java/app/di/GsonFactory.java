package app.di;

import gson.Gson;
import com.google.gson.GsonBuilder;

import inject.Factory;

import internal.Preconditions;

public final class GsonFactory implements Factory {
  /**
   * Builds Gson from the supplied builder. A null result is rejected.
   */
  public static Gson gson(AppModule module, GsonBuilder builder) {
    return Preconditions.checkNotNullFromProvides(module.gson(builder));
  }
}
