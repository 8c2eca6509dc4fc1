/*
 * Creates a LocalDataStorage from the Application through AppModule.localDataStorage, throwing
 * NullPointerException if the module returns null.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage;

public final class LocalDataStorageFactory {
  public static LocalDataStorage localDataStorage(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.localDataStorage(application));
  }
}
