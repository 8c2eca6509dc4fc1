/*
 * Turns a GsonBuilder into a Gson through AppModule.gson, throwing NullPointerException if the
 * module returns null.
 */
package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import dagger.internal.Preconditions;

public final class GsonFactory {
  public static Gson gson(AppModule module, GsonBuilder builder) {
    return Preconditions.checkNotNullFromProvides(module.gson(builder));
  }
}
