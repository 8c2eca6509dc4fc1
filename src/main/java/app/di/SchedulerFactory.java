package app.di;

import inject.Factory;

import internal.Preconditions;

import haptics.HapticEngine;
import haptics.HapticEngineImpl;

public final class SchedulerFactory implements Factory {
  /**
   * Exposes the given HapticEngineImpl as a HapticEngine. A null result is rejected.
   */
  public static HapticEngine scheduler(AppModule module, HapticEngineImpl scheduler) {
    return Preconditions.checkNotNullFromProvides(module.bindImpl(scheduler));
  }
}
