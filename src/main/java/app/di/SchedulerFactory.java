/*
 * Returns a HapticEngineImpl as the HapticEngine interface through AppModule.bindImpl, throwing
 * NullPointerException if the result is null.
 */
package app.di;


import dagger.internal.Preconditions;

import haptics.HapticEngine;
import haptics.HapticEngineImpl;

public final class SchedulerFactory {
  public static HapticEngine scheduler(AppModule module, HapticEngineImpl scheduler) {
    return Preconditions.checkNotNullFromProvides(module.bindImpl(scheduler));
  }
}
